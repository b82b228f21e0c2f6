/*
 * Stores and reads organisation transfer records, each linked to a tenant, a lot and a preparation
 * batch. Every method opens its own ConnexionH2 with the key "metier" and runs one prepared
 * statement. It reports any exception through ExceptionManager instead of throwing it, and closes
 * the connection in finally. generateVirementOrganismes builds unsaved records from tenant data,
 * create inserts them one at a time, and getListeObjBy reads a batch's saved records back.
 * updateMontant writes to the tenant table, not to the transfer table.
 */
package fr.evlanex.gestion.organisme;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class VirementOrganismeDAO {


	/*--------------------------------------------------------------------------------------*/
	/*------------------------------------- CONSTRUCTOR ------------------------------------*/
	/*--------------------------------------------------------------------------------------*/
	
	public VirementOrganismeDAO() {
	}
	
	
	
	/*--------------------------------------------------------------------------------------*/
	/*----------------------------   Fonctions pour les objets   ---------------------------*/
	/*--------------------------------------------------------------------------------------*/
	

	public VirementOrganisme create(VirementOrganisme obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			// Generated keys are requested so that the VIG_NUM the database assigns can be copied
			// back into obj after the insert.
			PreparedStatement pstmt = connect.prepareStatement(
					  " INSERT INTO T_VIREMENTORGANISME_VIG ( "
					+ " VIG_MONTANT, VIG_RECU, PER_NUM, LOT_NUM, PVG_NUM "
					+ " ) "
					+ " VALUES (?,?,?,?,?) "
					, PreparedStatement.RETURN_GENERATED_KEYS);
			// obj must carry a montant, a tenant, a lot and a preparation. If any is null, the
			// exception is caught and shown, nothing is inserted, and obj is returned without a
			// new num.
			pstmt.setBigDecimal(1, obj.getMontant().toBigDecimal());
			pstmt.setBoolean(2, obj.getRecu());
			pstmt.setInt(3, obj.getLocataire().getNum());
			pstmt.setInt(4, obj.getLot().getNum());
			pstmt.setInt(5, obj.getPreparationVirementOrganisme().getNum());
			
			pstmt.executeUpdate();
			
			ResultSet result = pstmt.getGeneratedKeys();
			
			// When no key comes back, obj keeps whatever num it already had.
			if (result.next())
				obj.setNum(result.getInt(1));
		}
		catch(Exception e){
			// Failures are not rethrown, so create still returns obj and the caller can only tell
			// from num whether the insert happened.
			ExceptionManager.showException(e);
		}
		finally {
			connexionH2.closeConnection();
		}
		return obj;
	}
	
	public VirementOrganisme find(int num) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		// Stays null when no row matches or the query fails, so callers must check for null.
		VirementOrganisme obj = null;
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					"SELECT VIG_NUM, VIG_MONTANT, VIG_RECU, PER_NUM, LOT_NUM, PVG_NUM "
					+ " FROM T_VIREMENTORGANISME_VIG "
					+ " WHERE VIG_NUM = ? ");
			
			pstmt.setInt(1, num);
			
			ResultSet rs = pstmt.executeQuery();
			
			// The lot, tenant and preparation get only their ids here. Their names, codes and
			// addresses stay unset, and getListeObjBy fills those for a batch.
			if (rs.next()) {
				obj = new VirementOrganisme();
				obj.setNum(num);
				obj.setMontant(new BigDecimalCompta(rs.getBigDecimal("VIG_MONTANT")));
				Lot lot = new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				obj.setLot(lot);
				Locataire locataire = new Locataire();
				locataire.setNum(rs.getInt("PER_NUM"));
				obj.setLocataire(locataire);
				obj.setRecu(rs.getBoolean("VIG_RECU"));
				PreparationVirementOrganisme prep = new PreparationVirementOrganisme();
				prep.setNum(rs.getInt("PVG_NUM"));
				obj.setPreparationVirementOrganisme(prep);
			}
			
		}
		catch(Exception e){
			ExceptionManager.showException(e);
		}
		finally {
			connexionH2.closeConnection();
		}
		return obj;
	}
	
	public VirementOrganisme update(VirementOrganisme obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			// Only the amount and the received flag change; the tenant, lot and batch links stay
			// as they were inserted.
			PreparedStatement pstmt = connect.prepareStatement(
					  " UPDATE T_VIREMENTORGANISME_VIG "
					+ " SET VIG_MONTANT=?, VIG_RECU = ? "
					+ " WHERE VIG_NUM = ? ");
			
			pstmt.setBigDecimal(1, obj.getMontant().toBigDecimal());
			pstmt.setBoolean(2, obj.getRecu());
			pstmt.setInt(3, obj.getNum());
			
			pstmt.executeUpdate();
			
		}
		catch(Exception e){
			ExceptionManager.showException(e);
		}
		finally {
			connexionH2.closeConnection();
		}
		return obj;
	}
	
	public List<VirementOrganisme> getListeObjBy(PreparationVirementOrganisme prep) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<VirementOrganisme> liste = new ArrayList<VirementOrganisme>();
		try {
			Connection connect = connexionH2.getConnection("metier");
			// Because of the inner joins, a transfer whose lot, tenant, person or owner row is
			// missing is left out, and so is one whose tenant is inactive. Results are sorted by
			// tenant code, then surname, then first name.
			PreparedStatement pstmt = connect.prepareStatement(
					" SELECT VIG_NUM, VIG_MONTANT, VIG_RECU, LOC.PER_NUM, LOT.LOT_NUM, PVG_NUM, LOT_CODE, "
					+ " LOT_ADRESSE1, LOT_CP, LOT_VILLE, LOC_CODE, LOC.PER_NUM, PER_NOM, PER_PRENOM, "
					+ " LOC_NUMALLOCATAIRE, PRO.PER_NUM AS PRO_NUM, PER.PER_PERPRINCIPALE "
					+ " FROM T_VIREMENTORGANISME_VIG VIG "
					+ " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = VIG.LOT_NUM "
					+ " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = VIG.PER_NUM "
					+ " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM "
					+ " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM "
					+ " WHERE PVG_NUM = ? "
					+ " AND PER.PER_ACTIF = TRUE "
					+ " ORDER BY LOC_CODE, PER_NOM, PER_PRENOM ");
			
			pstmt.setInt(1, prep.getNum());
			
			ResultSet rs = pstmt.executeQuery();
			
			while (rs.next()) {
				VirementOrganisme obj = new VirementOrganisme();
				obj.setNum(rs.getInt("VIG_NUM"));
				obj.setMontant(new BigDecimalCompta(rs.getBigDecimal("VIG_MONTANT")));
				Lot lot = new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setCode(rs.getString("LOT_CODE"));
				lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
				lot.setCP(rs.getString("LOT_CP"));
				lot.setVille(rs.getString("LOT_VILLE"));
				Proprietaire pro = new Proprietaire();				
				pro.setNum(rs.getInt("PRO_NUM"));
				lot.setLeProprietaire(pro);
				obj.setLot(lot);
				Locataire locataire= new Locataire();
				// LOC.PER_NUM is selected twice, and both copies are read by the label PER_NUM.
				locataire.setNum(rs.getInt("PER_NUM"));
				locataire.setNom(rs.getString("PER_NOM"));
				locataire.setPrenom(rs.getString("PER_PRENOM"));
				locataire.setCode(rs.getString("LOC_CODE"));
				locataire.setNumAllocataire(rs.getString("LOC_NUMALLOCATAIRE"));
				// getInt returns 0 for SQL NULL, so 0 means the tenant has no principal person.
				// The principal is created as a stub holding only its num.
				if(rs.getInt("PER_PERPRINCIPALE") != 0) {
					Locataire locPrincipal = new Locataire();
					locPrincipal.setNum(rs.getInt("PER_PERPRINCIPALE"));
					locataire.setPersonnePrincipale(locPrincipal);
				}
				obj.setLocataire(locataire);
				obj.setRecu(rs.getBoolean("VIG_RECU"));
				// Every record in the list shares the same prep instance that was passed in.
				obj.setPreparationVirementOrganisme(prep);
				liste.add(obj);
			}
				
		}
		catch(Exception e){
			ExceptionManager.showException(e);
		}
		finally {
			connexionH2.closeConnection();
		}
		return liste;
	}
	
	/**
	 * Builds records in memory only. Their num is never set and nothing is written, so each one
	 * must go through create to be saved.
	 */
	public List<VirementOrganisme> generateVirementOrganismes(PreparationVirementOrganisme prep, LocalDate date) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<VirementOrganisme> liste = new ArrayList<VirementOrganisme>();
		try {
			Connection connect = connexionH2.getConnection("metier");
			// Selects active tenants attached to the batch's organisme, flagged as paid through
			// the organisme, whose exit date is on or after date. The WHERE tests on HAB and ORG
			// drop rows with no match, so those LEFT JOINs act like inner joins, while lot and
			// owner can still be absent. A tenant with two qualifying housing rows yields two
			// records.
			PreparedStatement pstmt = connect.prepareStatement(
					" SELECT LOC.PER_NUM, LOT.LOT_NUM, LOT_CODE, LOT_ADRESSE1, LOT_CP, LOT_VILLE, LOC_CODE, "
					+ " LOC_MONTANTVERSEPARORGA, LOC.PER_NUM, PER_NOM, PER_PRENOM, LOC_NUMALLOCATAIRE, "
					+ " PRO.PER_NUM AS PRO_NUM "
					+ " FROM T_LOCATAIRE_LOC LOC "
					+ " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
					+ " LEFT JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = LOC.PER_NUM "
					+ " LEFT JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM "
					+ " LEFT JOIN T_ORGANISME_ORG ORG ON LOC.ORG_NUM = ORG.PER_NUM "
					+ " LEFT JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM "
					+ " WHERE HAB.HAB_DATESORTIE >= ? "
					+ " AND ORG.PER_NUM = ? "
					+ " AND LOC_AGENCEPAYEEPARORGA = TRUE "
					+ " AND PER_ACTIF=TRUE "
					+ " ORDER BY LOC_CODE, PER_NOM, PER_PRENOM ");
			pstmt.setDate(1, Date.valueOf(date));
			pstmt.setInt(2, prep.getOrganisme().getNum());
			
			ResultSet rs = pstmt.executeQuery();
			
			while (rs.next()) {
				VirementOrganisme obj = new VirementOrganisme();
				// The amount starts from the tenant's stored LOC_MONTANTVERSEPARORGA, the column
				// that updateMontant writes.
				obj.setMontant(new BigDecimalCompta(rs.getBigDecimal("LOC_MONTANTVERSEPARORGA")));
				Lot lot = new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setCode(rs.getString("LOT_CODE"));
				lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
				lot.setCP(rs.getString("LOT_CP"));
				lot.setVille(rs.getString("LOT_VILLE"));
				Proprietaire pro = new Proprietaire();				
				pro.setNum(rs.getInt("PRO_NUM"));
				lot.setLeProprietaire(pro);
				obj.setLot(lot);
				Locataire locataire= new Locataire();
				locataire.setNum(rs.getInt("PER_NUM"));
				locataire.setNom(rs.getString("PER_NOM"));
				locataire.setPrenom(rs.getString("PER_PRENOM"));
				locataire.setCode(rs.getString("LOC_CODE"));
				locataire.setNumAllocataire(rs.getString("LOC_NUMALLOCATAIRE"));
				obj.setLocataire(locataire);
				// Generated records always start as not received.
				obj.setRecu(false);
				obj.setPreparationVirementOrganisme(prep);
				liste.add(obj);
				
				//Ajout des colocataires
				for(Locataire coloc : DAOFactory.getLocataireDAO().getListeColocs(locataire)){
					VirementOrganisme vir = new VirementOrganisme();
					// Co-tenants are taken as getListeColocs returns them, so their amounts and
					// rows are not filtered by this query's WHERE conditions.
					vir.setMontant(coloc.getMontantVerseParOrga()); //Ajout de leur montant a eux
					vir.setLot(lot);
					vir.setRecu(false);
					vir.setPreparationVirementOrganisme(prep);
					coloc.setPersonnePrincipale(locataire);
					vir.setLocataire(coloc);
					
					liste.add(vir);
				}
			}
				
		}
		catch(Exception e){
			ExceptionManager.showException(e);
		}
		finally {
			connexionH2.closeConnection();
		}
		return liste;
	}
	
	public void delete(VirementOrganisme obj){
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			// Deletes by VIG_NUM only. A num that matches no row simply deletes nothing.
			PreparedStatement pstmt = connect.prepareStatement(
					  " DELETE FROM T_VIREMENTORGANISME_VIG "
					+ " WHERE VIG_NUM = ? ");
			pstmt.setInt(1, obj.getNum());
			
			pstmt.executeUpdate();
		}
		catch(Exception e){
			ExceptionManager.showException(e);
		}
		finally {
			connexionH2.closeConnection();
		}
	}
	
	/**
	 * Changes the tenant's LOC_MONTANTVERSEPARORGA, so later calls to generateVirementOrganismes
	 * use the new amount. The transfer row itself is left untouched, and update must be called
	 * separately to change it.
	 */
	public VirementOrganisme updateMontant(VirementOrganisme obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					  " UPDATE T_LOCATAIRE_LOC "
					+ " SET LOC_MONTANTVERSEPARORGA = ? "
					+ " WHERE PER_NUM = ? ");
			
			pstmt.setBigDecimal(1, obj.getMontant().toBigDecimal());
			pstmt.setInt(2, obj.getLocataire().getNum());
			
			pstmt.executeUpdate();
			
		}
		catch(Exception e){
			ExceptionManager.showException(e);
		}
		finally {
			connexionH2.closeConnection();
		}
		return obj;
	}
}
