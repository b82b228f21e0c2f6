/*
 * Reads and writes follow-up records (T_SUIVI_SUI) in the H2 "metier" database, along with their
 * steps (T_ETAPESUIVI_ETA) for delete and status checks. Every method that touches the database
 * opens its own ConnexionH2 and closes it in finally. Any exception is passed to
 * ExceptionManager.showException, and the method then returns what it had so far: null, a partly
 * filled list, 0, or the object it was given. A suivi counts as finished when it has no unfinished
 * step row, so having no steps at all also counts as finished. Linked objects are either loaded
 * whole through DAOFactory finds or built partly from joined columns.
 */
package fr.evlanex.gestion.suivi;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so calls share no state between them beyond the database itself.
 */
public class SuiviDAO implements DAO<Suivi> {
	/**
	 * Creation d'un nouvel obj Suivi et l'enregistrer en base
	 * 
	 * @param obj : Objet a enregistrer
	 */
	@Override
	public Suivi create(Suivi obj) {
		// A new connection wrapper is made on every call and released in the finally block,
		// whether the insert succeeds or fails.
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");

			// RETURN_GENERATED_KEYS lets the number assigned by the database be read back at step
			// 74. SUI_NUM is never supplied, and there is no column for the finished state,
			// because that state is always derived from the step rows.
			PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_SUIVI_SUI ( "
					+ " SUI_DATECREATION, "
					+ "FOU_NUM, "
					+ "ASS_NUM, "
					+ "LOT_NUM, "
					+ "TSU_NUM, "
					+ "LOC_NUM, "
					+ "UTI_NUM, "
					+ "SUI_LIBELLE, "
					+ "SUI_COMMENTAIRE, "
					+ "SUI_DOSSIER "
					+ " ) "
					+ " VALUES (?,?,?,?,?,?,?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);
			// The creation date comes from today's date on the JVM clock; any date already set on
			// obj is ignored.
			pstmt.setDate(1, Date.valueOf(LocalDate.now()));
			// setNull with type code 0 (java.sql.Types.NULL) stores SQL NULL for an optional link;
			// the assureur and locataire use the same pattern.
			if(obj.getFournisseur()==null){
				pstmt.setNull(2,0);
			}else{
				pstmt.setInt(2, obj.getFournisseur().getNum());
			}
			if(obj.getAssureur()==null){
				pstmt.setNull(3,0);
			}else{
				pstmt.setInt(3, obj.getAssureur().getNum());
			}
			// Lot, type and utilisateur are required. If any of them is null, the
			// NullPointerException is raised before executeUpdate, so nothing is inserted and obj
			// comes back with its number unchanged.
			pstmt.setInt(4, obj.getLot().getNum());
			pstmt.setInt(5, obj.getTypeSuivi().getNum());
			if(obj.getLocataire()==null){
				pstmt.setNull(6,0);
			}else{
				pstmt.setInt(6, obj.getLocataire().getNum());
			}
			pstmt.setInt(7, obj.getUtilisateur().getNum());
			pstmt.setString(8, obj.getLibelle());
			pstmt.setString(9, obj.getCommentaire());
			pstmt.setString(10, obj.getDossier());
			pstmt.executeUpdate();
			ResultSet result = pstmt.getGeneratedKeys();
			// If the driver returns no generated key, obj keeps whatever number it already had.
			if ( result.next() ) {
				obj.setNum(result.getInt(1));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		// Returns the same instance it was given, carrying the new SUI_NUM after a successful
		// insert.
		return obj;
	}

	/**
	 * Retourne un objet Suivi
	 * 
	 * @param num : Numero du Suivi a retourner
	 * @return Suivi
	 */
	@Override
	public Suivi find(int num) {
		// Stays null when no row matches num or when an exception occurs.
		Suivi suivi = null;
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {

			Connection connect = connexionH2.getConnection("metier");
			
			//Recherche des infos generales du suivi
			PreparedStatement pstmt = connect.prepareStatement("SELECT " +
					"SUI.SUI_NUM, " +
					"SUI_DATECREATION, " +
					"FOU_NUM, " +
					"ASS_NUM, " +
					"LOT_NUM, " +
					"TSU_NUM, " +
					"LOC_NUM, " +
					"UTI_NUM, " +
					"SUI_FINI, SUI_LIBELLE, " +
					"SUI_COMMENTAIRE, " +
					"SUI_DOSSIER "
					+ " FROM T_SUIVI_SUI SUI "
					+ " LEFT JOIN ("
					+ "SELECT COUNT(*) AS SUI_FINI, SUI_NUM "
					+ "FROM T_ETAPESUIVI_ETA "
					+ " WHERE ETA_FINIE = FALSE "
					+ " GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM "
					+ " WHERE SUI.SUI_NUM = ? ");

			// The subquery counts unfinished steps per suivi. It yields SUI_FINI NULL for a suivi
			// with no unfinished step, because of the LEFT JOIN.
			pstmt.setInt(1, num);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				suivi = new Suivi();
				suivi.setNum(rs.getInt("SUI_NUM"));
				// Assumes SUI_DATECREATION is not null; create always fills it. A null date would
				// throw here, and the method would return the partly built suivi's reference as
				// null, since suivi is only returned at the end.
				suivi.setDateCreation(rs.getDate("SUI_DATECREATION").toLocalDate());
				// getInt returns 0 for SQL NULL. For example, 3 steps with 1 still open gives
				// SUI_FINI 1, so fini is false; all steps finished gives NULL, read as 0, so fini
				// is true.
				suivi.setFini(rs.getInt("SUI_FINI")<=0);
				
				// A NULL LOT_NUM, LOC_NUM or FOU_NUM reaches these finds as 0, and the result then
				// depends on those DAOs. Only the assureur is guarded against 0.
				suivi.setLot(DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM")));
				suivi.setLocataire(DAOFactory.getLocataireDAO().find(rs.getInt("LOC_NUM")));
				suivi.setFournisseur(DAOFactory.getFournisseurDAO().find(rs.getInt("FOU_NUM")));
				// When ASS_NUM is NULL or 0, the assureur is left at the Suivi default instead of
				// being looked up.
				if(rs.getInt("ASS_NUM")!=0){
					suivi.setAssureur(DAOFactory.getAssureurDAO().find(rs.getInt("ASS_NUM")));
				}
				suivi.setTypeSuivi(DAOFactory.getTypeSuiviDAO().find(rs.getInt("TSU_NUM")));
				suivi.setLibelle(rs.getString("SUI_LIBELLE"));
				suivi.setCommentaire(rs.getString("SUI_COMMENTAIRE"));
				suivi.setUtilisateur(DAOFactory.getUtilisateurDAO().find(rs.getInt("UTI_NUM")));
				suivi.setDossier(rs.getString("SUI_DOSSIER"));
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return suivi;
	}

	/**
	 * Mise a jour de l'objet Suivi en base 
	 * 
	 * @param obj : Objet a mettre a jour
	 */
	@Override
	public Suivi update(Suivi obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			// Type, creation date and dossier are not part of this update, so they keep the values
			// written by create or updateDossier.
			PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_SUIVI_SUI SET "
					+ " FOU_NUM = ?, "
					+ " ASS_NUM = ?, "
					+ " LOT_NUM = ?, "
					+ " LOC_NUM = ?, "
					+ " SUI_LIBELLE = ?, "
					+ " SUI_COMMENTAIRE=?, "
					+ " UTI_NUM = ?"
					+ " WHERE SUI_NUM = ? ; ");
			
			// Null links become SQL NULL, exactly as in create.
			if(obj.getFournisseur()==null){
				pstmt.setNull(1,0);
			}else{
				pstmt.setInt(1,obj.getFournisseur().getNum());
			}
			if(obj.getAssureur()==null){
				pstmt.setNull(2,0);
			}else{
				pstmt.setInt(2,obj.getAssureur().getNum());
			}
			// The lot is required; a null lot throws before executeUpdate, so nothing is changed.
			pstmt.setInt(3,obj.getLot().getNum());
			if(obj.getLocataire()==null){
				pstmt.setNull(4,0);
			}else{
				pstmt.setInt(4,obj.getLocataire().getNum());
			}
			pstmt.setString(5,obj.getLibelle());
			pstmt.setString(6,obj.getCommentaire());
			// A null utilisateur stores 0 rather than NULL. Parameter 8, the suivi number, is set
			// the same way on both branches.
			if(obj.getUtilisateur()!=null){
				pstmt.setInt(7,obj.getUtilisateur().getNum());
				pstmt.setInt(8,obj.getNum());
			}else{
				pstmt.setInt(7,0);
				pstmt.setInt(8,obj.getNum());
			}
				
			// The affected-row count is not checked, so a num that matches no row passes silently.
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		
		// Returns obj unchanged; nothing is re-read from the database.
		return obj;
	}

	/**
	 * Suppression d'un Suivi dans la base de donnee
	 * 
	 * @param obj : Objet de type Suivi  a supprimer
	 */
	@Override
	public void delete(Suivi obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");

			//Suppression des etapes de suivi associees au suivi a supprimer
			PreparedStatement pstmt = connect.prepareStatement(" DELETE FROM T_ETAPESUIVI_ETA "
					+ " WHERE SUI_NUM = ? ; ");
			// obj.getNum() must be the stored number; 0 or an unknown number deletes nothing in
			// either table.
			pstmt.setInt(1, obj.getNum());
			pstmt.executeUpdate();
			
			//Suppression du suivi 
			pstmt = connect.prepareStatement(" DELETE FROM T_SUIVI_SUI "
					+ " WHERE SUI_NUM = ? ; ");
			pstmt.setInt(1, obj.getNum());
			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	/**
	 *retourne la liste des identifiants de tous les Suivi enregistres en base
	 * 
	 * @return List<MyIdentifiant>
	 */
	@Override
	public List<MyIdentifiant> getListe() {
		// Rows added before an exception stay in the returned list; with no rows the list is
		// empty, not null.
		List<MyIdentifiant> liste = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			// The tenant and their person row are LEFT JOINed, so a suivi without a tenant still
			// appears. The INNER JOIN on the type drops any suivi whose TSU_NUM matches no type
			// row.
			PreparedStatement pstmt = connect.prepareStatement("SELECT SUI.SUI_NUM, " +
					"SUI_DATECREATION, " +
					"FOU_NUM, " +
					"ASS_NUM, " +
					"LOT_NUM, " +
					"TSU.TSU_NUM, " +
					"LOC_NUM, " +
					" UTI_NUM, SUI_FINI, " +
					"LOC_CODE, PER_PRENOM, PER_NOM,"
					+ " TSU_LIBELLE, " +
					"SUI_LIBELLE, " +
					" SUI_COMMENTAIRE, " +
					"SUI_DOSSIER, " +
					"SUI_LIBELLE "
					+ " FROM T_SUIVI_SUI SUI "
					+ " LEFT JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = SUI.LOC_NUM "
					+ " LEFT JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
					+ " INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = SUI.TSU_NUM"
					+ " LEFT JOIN ("
					+ "SELECT COUNT(*) AS SUI_FINI, SUI_NUM "
					+ "FROM T_ETAPESUIVI_ETA "
					+ " WHERE ETA_FINIE = FALSE "
					+ " GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM ");

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {

				MyIdentifiant ident = new MyIdentifiant();
				ident.setNum(rs.getInt("SUI_NUM"));
				
				// For example, suivi 12 with a tenant gives "N°12 - <code> <nom> <prénom> -
				// <libellé> - <type> - <date> - en cours"; without a tenant, the code and name
				// part is left out.
				String affichage="N°"+ident.getNum();
				// LOC_NUM NULL reads as 0, which skips the tenant part.
				if(rs.getInt("LOC_NUM")!=0){
					affichage+=" - "+rs.getString("LOC_CODE");
					affichage+=" "+rs.getString("PER_NOM");
					affichage+=" "+rs.getString("PER_PRENOM");
				}
				affichage+=" - "+rs.getString("SUI_LIBELLE");
				affichage+=" - "+rs.getString("TSU_LIBELLE");
				// The date is formatted by UtilForm; a null creation date would throw here and end
				// the loop.
				affichage+=" - "+UtilForm.convertDateToStringStandardFormat(rs.getDate("SUI_DATECREATION").toLocalDate());
				
				// SUI_FINI NULL reads as 0, so a suivi with no unfinished steps is labelled
				// "fini".
				if(rs.getInt("SUI_FINI")==0){
					affichage+=" - fini";
				}else{
					affichage+=" - en cours";
				}
				ident.setAffichage(affichage);
				liste.add(ident);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}

	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}

	//Utilitaires
	public void updateDossier(){
		// Recomputes and stores SUI_DOSSIER for every suivi from its lot's folder, its type label
		// and its own label. The Suivi objects built here are local and are not returned.
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			/*
			 * Recherche de la liste des suivis
			 */
			
			PreparedStatement pstmt = connect.prepareStatement(" SELECT SUI.SUI_NUM, "
					+ "SUI_DATECREATION, "
					+ "FOU_NUM, "
					+ "ASS_NUM, "
					+ "LOT.LOT_NUM, "
					+ "TSU.TSU_NUM, "
					+ "LOC_NUM, "
					+ " UTI_NUM, SUI_FINI, "
					+ "LOC_CODE, PER_PRENOM, PER_NOM,"
					+ " TSU_LIBELLE, "
					+ "SUI_LIBELLE, "
					+ " SUI_COMMENTAIRE,"
					+ "SUI_DOSSIER,"
					+ "LOT_DOSSIER "
					+ " FROM T_SUIVI_SUI SUI "
					+ " LEFT JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = SUI.LOC_NUM "
					+ " LEFT JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
					+ " INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = SUI.TSU_NUM"
					+ " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = SUI.LOT_NUM"
					+ " LEFT JOIN ("
					+ "SELECT COUNT(*) AS SUI_FINI,SUI_NUM FROM T_ETAPESUIVI_ETA "
					+ " WHERE ETA_FINIE = FALSE "
					+ " GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM ");
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				Suivi suivi=new Suivi();
				suivi.setNum(rs.getInt("SUI_NUM"));
				
				TypeSuivi typeSuivi=new TypeSuivi();
				typeSuivi.setNum(rs.getInt("TSU_NUM"));
				typeSuivi.setLibelle(rs.getString("TSU_LIBELLE"));
				suivi.setTypeSuivi(typeSuivi);
				
				suivi.setLibelle(rs.getString("SUI_LIBELLE"));
				
				Lot lot=new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setDossier(rs.getString("LOT_DOSSIER"));
				suivi.setLot(lot);
				
				/*
				 * Construction du dossier correspondant
				 */
				String temp=suivi.getLot().getDossier()+File.separator+"Suivis"+File.separator;
				// The length is capped at min(10, label length) so that substring never goes past
				// the end. For example, "Sinistre" (8 characters) is kept whole, while
				// "Remplacement" (12) becomes "Remplaceme".
				int length=10;
				if(suivi.getTypeSuivi().getLibelle().length()<10){
					length=suivi.getTypeSuivi().getLibelle().length();
				}
				// A null type label or suivi label throws here and ends the loop, so the remaining
				// suivis are not processed.
				temp+=UtilForm.removeIllegalCharactersForWindows(suivi.getTypeSuivi().getLibelle().substring(0, length));
				length=10;
				if(suivi.getLibelle().length()<10){
					length=suivi.getLibelle().length();
				}
				// The dash goes through removeIllegalCharactersForWindows together with the
				// truncated label, giving for example "Sinistre" followed by "-Remplaceme".
				temp+=UtilForm.removeIllegalCharactersForWindows("-"+suivi.getLibelle().substring(0, length));
				// Accents are removed after the whole path is assembled, and trim only strips
				// leading and trailing whitespace.
				suivi.setDossier(UtilForm.deAccent(temp).trim());
				
				// A fresh statement is prepared for each row on the same connection while rs, from
				// the first query, is still being read.
				pstmt = connect.prepareStatement("UPDATE T_SUIVI_SUI SET SUI_DOSSIER=? WHERE SUI_NUM=?;");
				// Every space is removed only in the stored value, so the stored SUI_DOSSIER can
				// differ from suivi.getDossier(); for example, a truncated "Dégât des " part is
				// stored without its spaces.
				pstmt.setString(1, suivi.getDossier().replaceAll(" ", ""));
				pstmt.setInt(2, suivi.getNum());
				pstmt.executeUpdate();
			}

		} catch (Exception ex) {
			ExceptionManager.showException(ex);
		} finally {
			connexionH2.closeConnection();
		}
	}
	
	/**
	 * Retourne une liste d'objet Suivi selon si FILTRE fini et/ou filtre etapes NON FINIES
	 * 
	 * @param Boolean fini, filtre sur le suivi fini ou pas
	 * @param Utilisateur utilisateur
	 * @param typeSuivi typeSuivi
	 * @param boolean retard : afficher uniquement les suivis active en retard
	 */
	
	public List<Suivi> getListeObj(Boolean fini, Utilisateur utilisateur,TypeSuivi typeSuivi,Boolean retard) {
		// Lot, owner and type use INNER JOINs; the fournisseur and the tenant use LEFT JOINs, so a
		// suivi with no fournisseur (FOU_NUM NULL) still appears. Fournisseur, Lot and
		// Proprietaire are only partly filled from this row: num, code and names. Utilisateur and
		// assureur come from one find call per row.
		List<Suivi> liste = new ArrayList<>();
		// utilisateur and typeSuivi must not be null, since getNum is called on both; a num of 0
		// on either means no filter on that field.
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			//Chargement de la liste
			String sql="SELECT "+
			"SUI.SUI_NUM, "+
			"SUI_DATECREATION, "+
			"TSU.TSU_NUM, "+
			"TSU_LIBELLE, "+
			"UTI_NUM, "+
			"SUI_FINI, "+
			"SUI_LIBELLE, "+
			"SUI_COMMENTAIRE, "+
			"SUI_DOSSIER, "+
			"FOU_NUM, "+
			"PERFOU.PER_NOM FOU_NOM, "+
			"FOU_CODE, "+
			"LOC_CODE, "+
			"LOC_NUM, "+
			"PERLOC.PER_NOM LOC_NOM, "+
			"PERLOC.PER_PRENOM LOC_PRENOM, "+
			"LOT.LOT_NUM, "+
			"LOT_CODE, "+
			"PERPRO.PER_NUM PRO_NUM, "+
			"PERPRO.PER_NOM PRO_NOM, "+
			"PRO_CODE, "+
			"PERPRO.PER_PRENOM PRO_PRENOM, "+
			"ASS_NUM "+
			" FROM T_SUIVI_SUI SUI "+
			" INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = SUI.TSU_NUM "+
			" LEFT JOIN T_FOURNISSEUR_FOU FOU ON FOU.PER_NUM = SUI.FOU_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERFOU ON PERFOU.PER_NUM = FOU.PER_NUM "+
			" INNER JOIN T_LOT_LOT LOT ON SUI.LOT_NUM = LOT.LOT_NUM "+
			" INNER JOIN T_PROPRIETAIRE_PRO PRO ON LOT.PER_NUM = PRO.PER_NUM "+
			" INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = PRO.PER_NUM "+
			" LEFT JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = SUI.LOC_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERLOC ON PERLOC.PER_NUM = LOC.PER_NUM "+
			" LEFT JOIN ("+
			"SELECT COUNT(*) AS SUI_FINI, SUI_NUM "+
			"FROM T_ETAPESUIVI_ETA "+
			" WHERE ETA_FINIE = FALSE "+
			" GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM ";
			// The WHERE clause gets one or two conditions. With user 4 and type 2 it reads
			// "UTI_NUM=?AND TSU.TSU_NUM=?"; with both at 0 there is no WHERE at all.
			if(utilisateur.getNum()!=0||typeSuivi.getNum()!=0){
				sql+="WHERE ";
				if(utilisateur.getNum()!=0){
					sql+=" UTI_NUM=?";
				}
				if(typeSuivi.getNum()!=0){
					if(utilisateur.getNum()!=0){
						sql+="AND ";
					}
					sql+="TSU.TSU_NUM=? ";
				}
			}
			// Grouping by SUI_NUM gives one row per suivi, which allows the HAVING filter on
			// SUI_FINI.
			sql+="GROUP BY SUI.SUI_NUM ";
			// With fini false, only suivis with at least one unfinished step are kept, because
			// NULL > 0 is not true. With fini true there is no filter, so finished and pending
			// suivis are both listed. A null fini throws on unboxing, which is caught, and the
			// list comes back empty.
			if(fini==false){
				sql+="HAVING SUI_FINI > 0";
			}
			PreparedStatement pstmt = connect.prepareStatement(sql);
			// Parameter indexes must follow the order of the placeholders in the text: the user is
			// always 1, and the type is 2 only when a user filter comes before it.
			if(utilisateur.getNum()!=0){
				pstmt.setInt(1, utilisateur.getNum());
			}
			if(typeSuivi.getNum()!=0){
				if(utilisateur.getNum()!=0){
					pstmt.setInt(2, typeSuivi.getNum());
				}else{
					pstmt.setInt(1, typeSuivi.getNum());
				}
			}
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				Suivi suivi=new Suivi();
				suivi.setNum(rs.getInt("SUI_NUM"));
				suivi.setDateCreation(rs.getDate("SUI_DATECREATION").toLocalDate());
				// Same rule as in find: no unfinished step means finished.
				suivi.setFini(rs.getInt("SUI_FINI")<=0);
				
				suivi.setLibelle(rs.getString("SUI_LIBELLE"));
				suivi.setCommentaire(rs.getString("SUI_COMMENTAIRE"));
				// One utilisateur lookup per row, each going through its own DAO call.
				suivi.setUtilisateur(DAOFactory.getUtilisateurDAO().find(rs.getInt("UTI_NUM")));
				suivi.setDossier(rs.getString("SUI_DOSSIER"));
				
				TypeSuivi type=new TypeSuivi();
				type.setLibelle(rs.getString("TSU_LIBELLE"));
				type.setNum(rs.getInt("TSU_NUM"));
				suivi.setTypeSuivi(type);
				
				// A Fournisseur object is always attached. When FOU_NUM is NULL it has num 0 and a
				// null name and code, so getFournisseur() is not null in these lists, unlike in
				// find.
				Fournisseur fournisseur=new Fournisseur();
				fournisseur.setNum(rs.getInt("FOU_NUM"));
				fournisseur.setNom(rs.getString("FOU_NOM"));
				fournisseur.setCode(rs.getString("FOU_CODE"));
				suivi.setFournisseur(fournisseur);
				
				// The tenant is attached only when LOC_NUM is non-zero; otherwise it stays at the
				// Suivi default.
				if(rs.getInt("LOC_NUM")!=0){
					Locataire locataire=new Locataire();
					locataire.setNum(rs.getInt("LOC_NUM"));
					locataire.setNom(rs.getString("LOC_NOM"));
					locataire.setPrenom(rs.getString("LOC_PRENOM"));
					locataire.setCode(rs.getString("LOC_CODE"));
					suivi.setLocataire(locataire);
				}
				
				// The lot carries only its number, code and owner; its dossier is not loaded here.
				Lot lot=new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setCode(rs.getString("LOT_CODE"));
				
				Proprietaire proprietaire=new Proprietaire();
				proprietaire.setNum(rs.getInt("PRO_NUM"));
				proprietaire.setNom(rs.getString("PRO_NOM"));
				proprietaire.setPrenom(rs.getString("PRO_PRENOM"));
				proprietaire.setCode(rs.getString("PRO_CODE"));
				lot.setLeProprietaire(proprietaire);
				
				suivi.setLot(lot);
				
				// For each row, picks the finished step with the highest ETS_ORDRE, that is, the
				// furthest step completed.
				sql="SELECT TOP 1 ETS.ETS_NUM, ETS_LIBELLE, ETS_NBJOURSRELANCE, ETA_FINIE, ETA_DATEFIN, "+
					"ETA.SUI_NUM "+
					" FROM T_ETAPESUIVI_ETA ETA "+
					" INNER JOIN T_ETAPETYPESUIVI_ETS ETS ON ETS.ETS_NUM = ETA.ETS_NUM "+
					" WHERE SUI_NUM = ? "+
					" AND ETA_FINIE = TRUE "+
					" GROUP BY ETS.ETS_NUM ";
				// With retard, only finished steps whose reminder deadline has passed qualify. For
				// example, a step finished 10 days ago with ETS_NBJOURSRELANCE 7 reached its
				// deadline 3 days ago and is kept.
				if(retard){
					sql+=" HAVING DATEADD('DAY', ETS_NBJOURSRELANCE, ETA_DATEFIN)<NOW() ";
				}
				sql+=" ORDER BY ETS_ORDRE DESC ";
				// The second statement is closed after each row, at steps 546 and 547, so per-row
				// statements do not pile up on the shared connection.
				PreparedStatement pstmt2 = connect.prepareStatement(sql);
				pstmt2.setInt(1, suivi.getNum());
				ResultSet rs2 =  pstmt2.executeQuery();
				if (rs2.next()) {
					EtapeSuivi etapeSuivi=new EtapeSuivi();
					etapeSuivi.setSuivi(suivi);
					EtapeTypeSuivi etapeTypeSuivi=new EtapeTypeSuivi();
					etapeTypeSuivi.setNum(rs2.getInt("ETS_NUM"));
					etapeTypeSuivi.setLibelle(rs2.getString("ETS_LIBELLE"));
					etapeSuivi.setFinie(rs2.getBoolean("ETA_FINIE"));
					// A qualifying step row must have an ETA_DATEFIN; a null value throws and ends
					// the whole listing.
					etapeSuivi.setDateFin(rs2.getDate("ETA_DATEFIN").toLocalDate());
					etapeSuivi.setEtapeTypeSuivi(etapeTypeSuivi);
					suivi.setDerniereEtape(etapeSuivi);
				}
				rs2.close();
				pstmt2.close();
				
				// The assureur is looked up only when ASS_NUM is non-zero, with one find per row.
				if(rs.getInt("ASS_NUM")!=0){
					suivi.setAssureur(DAOFactory.getAssureurDAO().find(rs.getInt("ASS_NUM")));
				}
				
				// In retard mode, a suivi is kept only if it has a late last finished step and
				// still has unfinished steps; this is the same per-suivi rule that getNbRetard
				// counts.
				if(retard){
					if(suivi.getDerniereEtape()!=null&&suivi.getFini()==false){
						liste.add(suivi);
					}
				}else{
					// Without retard, every row is kept, and derniereEtape stays unset when no
					// step is finished yet.
					liste.add(suivi);
				}
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return liste;
	}

	/**
	 * Retourne le nombre de suivi d'un type
	 * 
	 * @param typeSuivi typeSuivi
	 * @param utilisateur
	 */
	public Integer getNbByTypeSuivi(TypeSuivi typeSuivi, Utilisateur utilisateur) {
		// Stays 0 when no suivi matches or on error.
		int nb=0;
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			//Comptage des suivis
			String sql=" SELECT COUNT(SUI_NUM) NB " + 
					" FROM T_SUIVI_SUI " + 
					" WHERE TSU_NUM = ? " + 
					" AND SUI_NUM IN (SELECT SUI_NUM " + 
					" FROM T_ETAPESUIVI_ETA " + 
					" WHERE ETA_FINIE = FALSE " + 
					" GROUP BY SUI_NUM " + 
					" HAVING COUNT(ETS_NUM) > 0 ) ";
			if(utilisateur!=null) {
				sql+=" AND UTI_NUM = ? ";
			}
			// Grouping by TSU_NUM yields no row at all when the count would be 0, so nb keeps its
			// initial 0.
			sql+=" GROUP BY TSU_NUM ";
			PreparedStatement pstmt = connect.prepareStatement(sql);
			// The type is parameter 1 and the user parameter 2, matching the order in the SQL
			// text.
			pstmt.setInt(1, typeSuivi.getNum());
			if(utilisateur!=null) {
				pstmt.setInt(2, utilisateur.getNum());
			}
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				// Reading "nb" matches the alias NB because JDBC looks up column labels without
				// regard to case.
				nb = rs.getInt("nb");
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return nb;
	}
	
	/**
	 * Retourne le nombre de suivi en cours ou fini
	 * 
	 * @param fini, si faut nombre de suivi fini ou en cours
	 * @param utilisateur
	 */
	public Integer getNbFini(Boolean fini, Utilisateur utilisateur) {
		int nb=0;
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			//Comptage des suivis
			String sql=" SELECT COUNT(SUI_NUM) NB "+
					" FROM T_SUIVI_SUI "+
					" WHERE SUI_NUM ";
			// With fini true, NOT IN counts suivis with no unfinished step, including those with
			// no steps at all; with false, it counts those with at least one pending step. A null
			// fini throws on unboxing and the method returns 0.
			if(fini){
				sql+="NOT";
			}
			sql+=" IN (SELECT SUI_NUM FROM T_ETAPESUIVI_ETA WHERE ETA_FINIE=FALSE GROUP BY SUI_NUM HAVING COUNT(ETS_NUM)>0";
			sql+=")";
			// The user condition is appended right after the closing parenthesis of the subquery.
			if(utilisateur!=null) {
				sql+="AND UTI_NUM=?";
			}
			PreparedStatement pstmt = connect.prepareStatement(sql);
			if(utilisateur!=null) {
				pstmt.setInt(1, utilisateur.getNum());
			}
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				nb = rs.getInt("nb");
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return nb;
	}
	
	/**
	 * Retourne le nombre de suivi en retard
	 * @param utilisateur
	 */
	public Integer getNbRetard(Utilisateur utilisateur) {
		int nb=0;
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			// Loads every suivi, or only the user's, together with its count of unfinished steps.
			String sql=" SELECT SUI.SUI_NUM, SUI_FINI "+
					" FROM T_SUIVI_SUI SUI "+
					" LEFT JOIN ("+
					"SELECT COUNT(*) AS SUI_FINI, SUI_NUM "+
					"FROM T_ETAPESUIVI_ETA "+
					" WHERE ETA_FINIE = FALSE "+
					" GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM ";
			if(utilisateur!=null) {
				sql+=" WHERE UTI_NUM = ? ";
			}
			PreparedStatement pstmt = connect.prepareStatement(sql);
			if(utilisateur!=null) {
				pstmt.setInt(1, utilisateur.getNum());
			}
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				// Only suivis with pending steps can count as late, mirroring the fini check in
				// getListeObj with retard.
				if(rs.getInt("SUI_FINI")>0) {
					// Uses the same late-step query as getListeObj with retard, so the two must
					// stay in sync. This runs one extra query per pending suivi.
					sql=" SELECT TOP 1 ETS.ETS_NUM, ETS_LIBELLE, ETS_NBJOURSRELANCE, ETA_FINIE, ETA_DATEFIN, "+
							"ETA.SUI_NUM "+
							" FROM T_ETAPESUIVI_ETA ETA "+
							" INNER JOIN T_ETAPETYPESUIVI_ETS ETS ON ETS.ETS_NUM = ETA.ETS_NUM "+
							" WHERE SUI_NUM = ? "+
							" AND ETA_FINIE = TRUE "+
							" GROUP BY ETS.ETS_NUM "+
							" HAVING DATEADD('DAY', ETS_NBJOURSRELANCE, ETA_DATEFIN) < NOW() "+
							" ORDER BY ETS_ORDRE DESC ";
					PreparedStatement pstmt2 = connect.prepareStatement(sql);
					pstmt2.setInt(1, rs.getInt("SUI_NUM"));
					ResultSet rs2 =  pstmt2.executeQuery();
					if (rs2.next()) {
						// Each suivi adds at most 1, because TOP 1 returns a single row.
						nb++;
					}
					rs2.close();
					pstmt2.close();
				}
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return nb;
	}
	
	/**
	 * Retourne le nombre total de suivi
	 * @param utilisateur
	 */
	public Integer getNbTotal(Utilisateur utilisateur) {
		int nb=0;
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			//Comptage des suivis
			String sql=" SELECT COUNT(SUI_NUM) NB "+
					" FROM T_SUIVI_SUI ";
			if(utilisateur!=null) {
				sql+=" WHERE UTI_NUM = ? ";
			}
			PreparedStatement pstmt = connect.prepareStatement(sql);
			if(utilisateur!=null) {
				pstmt.setInt(1, utilisateur.getNum());
			}
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				nb = rs.getInt("nb");
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return nb;
	}

	@Override
	public List<Suivi> getListeObj() {
		List<Suivi> liste = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			// Lists every suivi with the same partial objects as the filtered getListeObj, but
			// loads neither the assureur nor the last step.
			Connection connect = connexionH2.getConnection("metier");
			
			//Chargement de la liste
			PreparedStatement pstmt = connect.prepareStatement(" SELECT "+
			"SUI.SUI_NUM, "+
			"SUI_DATECREATION, "+
			"TSU.TSU_NUM, "+
			"TSU_LIBELLE, "+
			"UTI_NUM, "+
			"SUI_FINI, "+
			"SUI_LIBELLE, "+
			"SUI_COMMENTAIRE, "+
			"SUI_DOSSIER, "+
			"FOU_NUM, "+
			"PERFOU.PER_NOM FOU_NOM, "+
			"FOU_CODE, "+
			"LOC_CODE, "+
			"LOC_NUM, "+
			"PERLOC.PER_NOM LOC_NOM, "+
			"PERLOC.PER_PRENOM LOC_PRENOM, "+
			"LOT.LOT_NUM, "+
			"LOT_CODE, "+
			"PERPRO.PER_NUM PRO_NUM, "+
			"PERPRO.PER_NOM PRO_NOM, "+
			"PRO_CODE, "+
			"PERPRO.PER_PRENOM PRO_PRENOM, "+
			"ASS_NUM "+
			" FROM T_SUIVI_SUI SUI "+
			" INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = SUI.TSU_NUM "+
			" LEFT JOIN T_FOURNISSEUR_FOU FOU ON FOU.PER_NUM = SUI.FOU_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERFOU ON PERFOU.PER_NUM = FOU.PER_NUM "+
			" INNER JOIN T_LOT_LOT LOT ON SUI.LOT_NUM = LOT.LOT_NUM "+
			" INNER JOIN T_PROPRIETAIRE_PRO PRO ON LOT.PER_NUM = PRO.PER_NUM "+
			" INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = PRO.PER_NUM "+
			" LEFT JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = SUI.LOC_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERLOC ON PERLOC.PER_NUM = LOC.PER_NUM "+
			" LEFT JOIN ("+
			"SELECT COUNT(*) AS SUI_FINI, SUI_NUM "+
			"FROM T_ETAPESUIVI_ETA "+
			" WHERE ETA_FINIE = FALSE "+
			" GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM ");

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				Suivi suivi=new Suivi();
				suivi.setNum(rs.getInt("SUI_NUM"));
				suivi.setDateCreation(rs.getDate("SUI_DATECREATION").toLocalDate());
				// Suivis with no unfinished step are marked finished.
				suivi.setFini(rs.getInt("SUI_FINI")<=0);
				
				suivi.setLibelle(rs.getString("SUI_LIBELLE"));
				suivi.setCommentaire(rs.getString("SUI_COMMENTAIRE"));
				suivi.setUtilisateur(DAOFactory.getUtilisateurDAO().find(rs.getInt("UTI_NUM")));
				suivi.setDossier(rs.getString("SUI_DOSSIER"));
				
				TypeSuivi type=new TypeSuivi();
				type.setLibelle(rs.getString("TSU_LIBELLE"));
				type.setNum(rs.getInt("TSU_NUM"));
				suivi.setTypeSuivi(type);
				
				// A Fournisseur is always attached, with num 0 when the suivi has none.
				Fournisseur fournisseur=new Fournisseur();
				fournisseur.setNum(rs.getInt("FOU_NUM"));
				fournisseur.setNom(rs.getString("FOU_NOM"));
				fournisseur.setCode(rs.getString("FOU_CODE"));
				suivi.setFournisseur(fournisseur);
				
				// The tenant is attached only when LOC_NUM is non-zero.
				if(rs.getInt("LOC_NUM")!=0){
					Locataire locataire=new Locataire();
					locataire.setNum(rs.getInt("LOC_NUM"));
					locataire.setNom(rs.getString("LOC_NOM"));
					locataire.setPrenom(rs.getString("LOC_PRENOM"));
					locataire.setCode(rs.getString("LOC_CODE"));
					suivi.setLocataire(locataire);
				}
				
				Lot lot=new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setCode(rs.getString("LOT_CODE"));
				
				Proprietaire proprietaire=new Proprietaire();
				proprietaire.setNum(rs.getInt("PRO_NUM"));
				proprietaire.setNom(rs.getString("PRO_NOM"));
				proprietaire.setPrenom(rs.getString("PRO_PRENOM"));
				proprietaire.setCode(rs.getString("PRO_CODE"));
				lot.setLeProprietaire(proprietaire);
				
				suivi.setLot(lot);
				
				liste.add(suivi);

			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return liste;
	}
	
	/**
	 * Recherche par code non geree pour les suivis
	 * 
	 * @param code
	 * @return null
	 */
	
	@Override
	public Suivi find(String code) {
		// Lookup by code is not handled for suivis and always returns null.
		return null;
	}

	@Override
	public List<Suivi> getListeObjBy(int num) {
		// Always returns null, so callers must not iterate the result.
		return null;
	}

	/**
	 * Lists a tenant's suivis with the same partial objects as getListeObj(), with or without a
	 * fournisseur.
	 */
	public List<Suivi> getListeObjByLoc(Locataire loc) {
		List<Suivi> liste = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			//Chargement de la liste
			PreparedStatement pstmt = connect.prepareStatement(" SELECT "+
			"SUI.SUI_NUM, "+
			"SUI_DATECREATION, "+
			"TSU.TSU_NUM, "+
			"TSU_LIBELLE, "+
			"UTI_NUM, "+
			"SUI_FINI, "+
			"SUI_LIBELLE, "+
			"SUI_COMMENTAIRE, "+
			"SUI_DOSSIER, "+
			"FOU_NUM, "+
			"PERFOU.PER_NOM FOU_NOM, "+
			"FOU_CODE, "+
			"LOC_CODE, "+
			"LOC_NUM, "+
			"PERLOC.PER_NOM LOC_NOM, "+
			"PERLOC.PER_PRENOM LOC_PRENOM, "+
			"LOT.LOT_NUM, "+
			"LOT_CODE, "+
			"PERPRO.PER_NUM PRO_NUM, "+
			"PERPRO.PER_NOM PRO_NOM, "+
			"PRO_CODE, "+
			"PERPRO.PER_PRENOM PRO_PRENOM, "+
			"ASS_NUM "+
			" FROM T_SUIVI_SUI SUI "+
			" INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = SUI.TSU_NUM "+
			" LEFT JOIN T_FOURNISSEUR_FOU FOU ON FOU.PER_NUM = SUI.FOU_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERFOU ON PERFOU.PER_NUM = FOU.PER_NUM "+
			" INNER JOIN T_LOT_LOT LOT ON SUI.LOT_NUM = LOT.LOT_NUM "+
			" INNER JOIN T_PROPRIETAIRE_PRO PRO ON LOT.PER_NUM = PRO.PER_NUM "+
			" INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = PRO.PER_NUM "+
			" LEFT JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = SUI.LOC_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERLOC ON PERLOC.PER_NUM = LOC.PER_NUM "+
			" LEFT JOIN ("+
			"SELECT COUNT(*) AS SUI_FINI, SUI_NUM "+
			"FROM T_ETAPESUIVI_ETA "+
			" WHERE ETA_FINIE = FALSE "+
			" GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM "
			+ " WHERE LOC_NUM = ? ");
			
			
			// Matches on the tenant number stored in the suivi; the same LEFT JOIN layout as
			// getListeObj() is used.
			pstmt.setInt(1, loc.getNum());
			

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				Suivi suivi=new Suivi();
				suivi.setNum(rs.getInt("SUI_NUM"));
				suivi.setDateCreation(rs.getDate("SUI_DATECREATION").toLocalDate());
				// The finished flag is derived from the count of unfinished steps, as in the other
				// list methods.
				suivi.setFini(rs.getInt("SUI_FINI")<=0);
				
				suivi.setLibelle(rs.getString("SUI_LIBELLE"));
				suivi.setCommentaire(rs.getString("SUI_COMMENTAIRE"));
				suivi.setUtilisateur(DAOFactory.getUtilisateurDAO().find(rs.getInt("UTI_NUM")));
				suivi.setDossier(rs.getString("SUI_DOSSIER"));
				
				TypeSuivi type=new TypeSuivi();
				type.setLibelle(rs.getString("TSU_LIBELLE"));
				type.setNum(rs.getInt("TSU_NUM"));
				suivi.setTypeSuivi(type);
				
				Fournisseur fournisseur=new Fournisseur();
				fournisseur.setNum(rs.getInt("FOU_NUM"));
				fournisseur.setNom(rs.getString("FOU_NOM"));
				fournisseur.setCode(rs.getString("FOU_CODE"));
				suivi.setFournisseur(fournisseur);
				
				if(rs.getInt("LOC_NUM")!=0){
					Locataire locataire=new Locataire();
					locataire.setNum(rs.getInt("LOC_NUM"));
					locataire.setNom(rs.getString("LOC_NOM"));
					locataire.setPrenom(rs.getString("LOC_PRENOM"));
					locataire.setCode(rs.getString("LOC_CODE"));
					suivi.setLocataire(locataire);
				}
				
				Lot lot=new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setCode(rs.getString("LOT_CODE"));
				
				Proprietaire proprietaire=new Proprietaire();
				proprietaire.setNum(rs.getInt("PRO_NUM"));
				proprietaire.setNom(rs.getString("PRO_NOM"));
				proprietaire.setPrenom(rs.getString("PRO_PRENOM"));
				proprietaire.setCode(rs.getString("PRO_CODE"));
				lot.setLeProprietaire(proprietaire);
				
				suivi.setLot(lot);
				
				liste.add(suivi);

			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return liste;
	}

	/**
	 * Lists the suivis whose lot belongs to the given owner; the owner is reached through the lot
	 * rather than through a column of the suivi.
	 */
	public List<Suivi> getListeObjByPro(Proprietaire pro) {
		List<Suivi> liste = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			//Chargement de la liste
			PreparedStatement pstmt = connect.prepareStatement(" SELECT "+
			"SUI.SUI_NUM, "+
			"SUI_DATECREATION, "+
			"TSU.TSU_NUM, "+
			"TSU_LIBELLE, "+
			"UTI_NUM, "+
			"SUI_FINI, "+
			"SUI_LIBELLE, "+
			"SUI_COMMENTAIRE, "+
			"SUI_DOSSIER, "+
			"FOU_NUM, "+
			"PERFOU.PER_NOM FOU_NOM, "+
			"FOU_CODE, "+
			"LOC_CODE, "+
			"LOC_NUM, "+
			"PERLOC.PER_NOM LOC_NOM, "+
			"PERLOC.PER_PRENOM LOC_PRENOM, "+
			"LOT.LOT_NUM, "+
			"LOT_CODE, "+
			"PERPRO.PER_NUM PRO_NUM, "+
			"PERPRO.PER_NOM PRO_NOM, "+
			"PRO_CODE, "+
			"PERPRO.PER_PRENOM PRO_PRENOM, "+
			"ASS_NUM "+
			" FROM T_SUIVI_SUI SUI "+
			" INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = SUI.TSU_NUM "+
			" LEFT JOIN T_FOURNISSEUR_FOU FOU ON FOU.PER_NUM = SUI.FOU_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERFOU ON PERFOU.PER_NUM = FOU.PER_NUM "+
			" INNER JOIN T_LOT_LOT LOT ON SUI.LOT_NUM = LOT.LOT_NUM "+
			" INNER JOIN T_PROPRIETAIRE_PRO PRO ON LOT.PER_NUM = PRO.PER_NUM "+
			" INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = PRO.PER_NUM "+
			" LEFT JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = SUI.LOC_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERLOC ON PERLOC.PER_NUM = LOC.PER_NUM "+
			" LEFT JOIN ("+
			"SELECT COUNT(*) AS SUI_FINI, SUI_NUM "+
			"FROM T_ETAPESUIVI_ETA "+
			" WHERE ETA_FINIE = FALSE "+
			" GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM "
			+ " WHERE PRO.PER_NUM = ? ");
			
			
			// PRO.PER_NUM is the owner's person number joined from the lot, so pro.getNum() must
			// be that number.
			pstmt.setInt(1, pro.getNum());
			

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				Suivi suivi=new Suivi();
				suivi.setNum(rs.getInt("SUI_NUM"));
				suivi.setDateCreation(rs.getDate("SUI_DATECREATION").toLocalDate());
				suivi.setFini(rs.getInt("SUI_FINI")<=0);
				
				suivi.setLibelle(rs.getString("SUI_LIBELLE"));
				suivi.setCommentaire(rs.getString("SUI_COMMENTAIRE"));
				suivi.setUtilisateur(DAOFactory.getUtilisateurDAO().find(rs.getInt("UTI_NUM")));
				suivi.setDossier(rs.getString("SUI_DOSSIER"));
				
				TypeSuivi type=new TypeSuivi();
				type.setLibelle(rs.getString("TSU_LIBELLE"));
				type.setNum(rs.getInt("TSU_NUM"));
				suivi.setTypeSuivi(type);
				
				// As in the other lists, a Fournisseur with num 0 stands in when FOU_NUM is NULL.
				Fournisseur fournisseur=new Fournisseur();
				fournisseur.setNum(rs.getInt("FOU_NUM"));
				fournisseur.setNom(rs.getString("FOU_NOM"));
				fournisseur.setCode(rs.getString("FOU_CODE"));
				suivi.setFournisseur(fournisseur);
				
				if(rs.getInt("LOC_NUM")!=0){
					Locataire locataire=new Locataire();
					locataire.setNum(rs.getInt("LOC_NUM"));
					locataire.setNom(rs.getString("LOC_NOM"));
					locataire.setPrenom(rs.getString("LOC_PRENOM"));
					locataire.setCode(rs.getString("LOC_CODE"));
					suivi.setLocataire(locataire);
				}
				
				Lot lot=new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setCode(rs.getString("LOT_CODE"));
				
				Proprietaire proprietaire=new Proprietaire();
				proprietaire.setNum(rs.getInt("PRO_NUM"));
				proprietaire.setNom(rs.getString("PRO_NOM"));
				proprietaire.setPrenom(rs.getString("PRO_PRENOM"));
				proprietaire.setCode(rs.getString("PRO_CODE"));
				lot.setLeProprietaire(proprietaire);
				
				suivi.setLot(lot);
				
				liste.add(suivi);

			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return liste;
	}

	/**
	 * Lists the suivis attached to one lot, with the same column mapping as getListeObj().
	 */
	public List<Suivi> getListeObjByLot(Lot leLot) {
		List<Suivi> liste = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			//Chargement de la liste
			PreparedStatement pstmt = connect.prepareStatement(" SELECT "+
			"SUI.SUI_NUM, "+
			"SUI_DATECREATION, "+
			"TSU.TSU_NUM, "+
			"TSU_LIBELLE, "+
			"UTI_NUM, "+
			"SUI_FINI, "+
			"SUI_LIBELLE, "+
			"SUI_COMMENTAIRE, "+
			"SUI_DOSSIER, "+
			"FOU_NUM, "+
			"PERFOU.PER_NOM FOU_NOM, "+
			"FOU_CODE, "+
			"LOC_CODE, "+
			"LOC_NUM, "+
			"PERLOC.PER_NOM LOC_NOM, "+
			"PERLOC.PER_PRENOM LOC_PRENOM, "+
			"LOT.LOT_NUM, "+
			"LOT_CODE, "+
			"PERPRO.PER_NUM PRO_NUM, "+
			"PERPRO.PER_NOM PRO_NOM, "+
			"PRO_CODE, "+
			"PERPRO.PER_PRENOM PRO_PRENOM, "+
			"ASS_NUM "+
			" FROM T_SUIVI_SUI SUI "+
			" INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = SUI.TSU_NUM "+
			" LEFT JOIN T_FOURNISSEUR_FOU FOU ON FOU.PER_NUM = SUI.FOU_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERFOU ON PERFOU.PER_NUM = FOU.PER_NUM "+
			" INNER JOIN T_LOT_LOT LOT ON SUI.LOT_NUM = LOT.LOT_NUM "+
			" INNER JOIN T_PROPRIETAIRE_PRO PRO ON LOT.PER_NUM = PRO.PER_NUM "+
			" INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = PRO.PER_NUM "+
			" LEFT JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = SUI.LOC_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERLOC ON PERLOC.PER_NUM = LOC.PER_NUM "+
			" LEFT JOIN ("+
			"SELECT COUNT(*) AS SUI_FINI, SUI_NUM "+
			"FROM T_ETAPESUIVI_ETA "+
			" WHERE ETA_FINIE = FALSE "+
			" GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM "
			+ " WHERE LOT.LOT_NUM = ? ");
			
			
			// Only leLot.getNum() is used; the other fields of the lot passed in are ignored.
			pstmt.setInt(1, leLot.getNum());
			

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				Suivi suivi=new Suivi();
				suivi.setNum(rs.getInt("SUI_NUM"));
				suivi.setDateCreation(rs.getDate("SUI_DATECREATION").toLocalDate());
				suivi.setFini(rs.getInt("SUI_FINI")<=0);
				
				suivi.setLibelle(rs.getString("SUI_LIBELLE"));
				suivi.setCommentaire(rs.getString("SUI_COMMENTAIRE"));
				suivi.setUtilisateur(DAOFactory.getUtilisateurDAO().find(rs.getInt("UTI_NUM")));
				suivi.setDossier(rs.getString("SUI_DOSSIER"));
				
				TypeSuivi type=new TypeSuivi();
				type.setLibelle(rs.getString("TSU_LIBELLE"));
				type.setNum(rs.getInt("TSU_NUM"));
				suivi.setTypeSuivi(type);
				
				Fournisseur fournisseur=new Fournisseur();
				fournisseur.setNum(rs.getInt("FOU_NUM"));
				fournisseur.setNom(rs.getString("FOU_NOM"));
				fournisseur.setCode(rs.getString("FOU_CODE"));
				suivi.setFournisseur(fournisseur);
				
				if(rs.getInt("LOC_NUM")!=0){
					Locataire locataire=new Locataire();
					locataire.setNum(rs.getInt("LOC_NUM"));
					locataire.setNom(rs.getString("LOC_NOM"));
					locataire.setPrenom(rs.getString("LOC_PRENOM"));
					locataire.setCode(rs.getString("LOC_CODE"));
					suivi.setLocataire(locataire);
				}
				
				Lot lot=new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setCode(rs.getString("LOT_CODE"));
				
				Proprietaire proprietaire=new Proprietaire();
				proprietaire.setNum(rs.getInt("PRO_NUM"));
				proprietaire.setNom(rs.getString("PRO_NOM"));
				proprietaire.setPrenom(rs.getString("PRO_PRENOM"));
				proprietaire.setCode(rs.getString("PRO_CODE"));
				lot.setLeProprietaire(proprietaire);
				
				suivi.setLot(lot);
				
				liste.add(suivi);

			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return liste;
	}

	/**
	 * Lists the suivis of one fournisseur. INNER JOINs on the fournisseur and its person row
	 * replace the LEFT JOINs used elsewhere, so only suivis with an existing fournisseur record
	 * are returned.
	 */
	public List<Suivi> getListeObjByFou(Fournisseur fou) {
		List<Suivi> liste = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			//Chargement de la liste
			PreparedStatement pstmt = connect.prepareStatement(" SELECT "+
			"SUI.SUI_NUM, "+
			"SUI_DATECREATION, "+
			"TSU.TSU_NUM, "+
			"TSU_LIBELLE, "+
			"UTI_NUM, "+
			"SUI_FINI, "+
			"SUI_LIBELLE, "+
			"SUI_COMMENTAIRE, "+
			"SUI_DOSSIER, "+
			"FOU_NUM, "+
			"PERFOU.PER_NOM FOU_NOM, "+
			"FOU_CODE, "+
			"LOC_CODE, "+
			"LOC_NUM, "+
			"PERLOC.PER_NOM LOC_NOM, "+
			"PERLOC.PER_PRENOM LOC_PRENOM, "+
			"LOT.LOT_NUM, "+
			"LOT_CODE, "+
			"PERPRO.PER_NUM PRO_NUM, "+
			"PERPRO.PER_NOM PRO_NOM, "+
			"PRO_CODE, "+
			"PERPRO.PER_PRENOM PRO_PRENOM, "+
			"ASS_NUM "+
			" FROM T_SUIVI_SUI SUI "+
			" INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = SUI.TSU_NUM "+
			" INNER JOIN T_FOURNISSEUR_FOU FOU ON FOU.PER_NUM = SUI.FOU_NUM "+
			" INNER JOIN T_PERSONNE_PER PERFOU ON PERFOU.PER_NUM = FOU.PER_NUM "+
			" INNER JOIN T_LOT_LOT LOT ON SUI.LOT_NUM = LOT.LOT_NUM "+
			" INNER JOIN T_PROPRIETAIRE_PRO PRO ON LOT.PER_NUM = PRO.PER_NUM "+
			" INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = PRO.PER_NUM "+
			" LEFT JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = SUI.LOC_NUM "+
			" LEFT JOIN T_PERSONNE_PER PERLOC ON PERLOC.PER_NUM = LOC.PER_NUM "+
			" LEFT JOIN ("+
			"SELECT COUNT(*) AS SUI_FINI, SUI_NUM "+
			"FROM T_ETAPESUIVI_ETA "+
			" WHERE ETA_FINIE = FALSE "+
			" GROUP BY SUI_NUM) req ON req.SUI_NUM = SUI.SUI_NUM "
			+ " WHERE FOU_NUM = ? ");
			
			
			// With the fournisseur joined as INNER, every Fournisseur built below carries a real
			// number and name.
			pstmt.setInt(1, fou.getNum());
			

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				Suivi suivi=new Suivi();
				suivi.setNum(rs.getInt("SUI_NUM"));
				suivi.setDateCreation(rs.getDate("SUI_DATECREATION").toLocalDate());
				// The finished flag follows the same count rule as the other list methods.
				suivi.setFini(rs.getInt("SUI_FINI")<=0);
				
				suivi.setLibelle(rs.getString("SUI_LIBELLE"));
				suivi.setCommentaire(rs.getString("SUI_COMMENTAIRE"));
				suivi.setUtilisateur(DAOFactory.getUtilisateurDAO().find(rs.getInt("UTI_NUM")));
				suivi.setDossier(rs.getString("SUI_DOSSIER"));
				
				TypeSuivi type=new TypeSuivi();
				type.setLibelle(rs.getString("TSU_LIBELLE"));
				type.setNum(rs.getInt("TSU_NUM"));
				suivi.setTypeSuivi(type);
				
				Fournisseur fournisseur=new Fournisseur();
				fournisseur.setNum(rs.getInt("FOU_NUM"));
				fournisseur.setNom(rs.getString("FOU_NOM"));
				fournisseur.setCode(rs.getString("FOU_CODE"));
				suivi.setFournisseur(fournisseur);
				
				if(rs.getInt("LOC_NUM")!=0){
					Locataire locataire=new Locataire();
					locataire.setNum(rs.getInt("LOC_NUM"));
					locataire.setNom(rs.getString("LOC_NOM"));
					locataire.setPrenom(rs.getString("LOC_PRENOM"));
					locataire.setCode(rs.getString("LOC_CODE"));
					suivi.setLocataire(locataire);
				}
				
				Lot lot=new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setCode(rs.getString("LOT_CODE"));
				
				Proprietaire proprietaire=new Proprietaire();
				proprietaire.setNum(rs.getInt("PRO_NUM"));
				proprietaire.setNom(rs.getString("PRO_NOM"));
				proprietaire.setPrenom(rs.getString("PRO_PRENOM"));
				proprietaire.setCode(rs.getString("PRO_CODE"));
				lot.setLeProprietaire(proprietaire);
				
				suivi.setLot(lot);
				
				liste.add(suivi);

			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return liste;
	}

	
	
}//Fin SuiviDAO
