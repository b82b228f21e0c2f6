/*
 * Builds the history of owner statements (redditions) for a list of owners over a date range,
 * reading a business database and an accounting database through H2 connections. findHistorique
 * opens both connections, runs one query per owner to get matching statement numbers, and fills a
 * newReddition through private finders that walk down a tree: statement, then lot details, then
 * tenant details, then insurance and payment lines. Each level passes the id lists it collected to
 * the next level. Archived rows from the older tables are merged in through findOldHistorique and
 * findOldLigneReglements. The connection fields are shared state set by openConnexion and read by
 * every finder, so they must be open before any finder runs. Each finder sends exceptions to
 * ExceptionManager and returns what it had built up to that point.
 */
package fr.evlanex.gestion.revenusFonciers;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.preparationReddition.newDetailLocReddition;
import fr.evlanex.gestion.preparationReddition.newDetailLotReddition;
import fr.evlanex.gestion.preparationReddition.newLigneReddition;
import fr.evlanex.gestion.preparationReddition.newLigneRedditionReglement;
import fr.evlanex.gestion.preparationReddition.newReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HistoriqueRedditionDAO {

	/**
	 * Reassigned by openConnexion on each findHistorique call. connectMetier serves every query
	 * except the entry-date lookup, which uses connectCompta.
	 */
	public ConnexionH2 connexionH2 ;
	public Connection connectMetier;
	public Connection connectCompta;
	
	/**
	 * Returns one newReddition for each owner that has validated statements or archived history in
	 * the range. Owners for whom both are empty are left out by the isEmpty check near the end of
	 * the loop.
	 */
	public List<newReddition> findHistorique(List<Proprietaire> listeProprietaires, 
			LocalDate dateDebut,
			LocalDate dateFin){
		List<newReddition> liste = new ArrayList<newReddition>();
	
		
		try {
			// Must run first because every finder called below reads the connection fields.
			openConnexion();
			
			// Keeps only statements flagged both valid and selected whose RED_DATE lies in the
			// range, bounds included through BETWEEN, for one owner number. The inner joins also
			// require matching person, quality, payment type and bank account rows; an owner
			// without one of these yields no rows.
			String sql= "SELECT RED_NUM "
					+ "FROM T_REDDITION_RED RED "
					+ "INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM=RED.PER_NUM "
					+ "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=PRO.PER_NUM "
					+"JOIN T_QUALITE_QUA QUA ON QUA.QUA_Num = PER.QUA_Num "
					+ "INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM=PER.TPP_NUM "
					+ "LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM=PER.PER_PERPRINCIPALE "
					+ "INNER JOIN T_COMPTEBANCAIRE_COM COM ON COM.PER_NUM=PER.PER_NUM "
					+ "WHERE RED_VALIDE=TRUE AND RED_SELECTED=TRUE "
					+ "AND RED_DATE BETWEEN ? AND ? AND PER.PER_NUM =?"
					+"ORDER BY RED_DATE,PER.PER_NUM "; 
			// Prepared once and reused for every owner, with only the three parameters rebound on
			// each pass.
			PreparedStatement pstmt = connectMetier.prepareStatement(sql);
			for(Proprietaire pro:listeProprietaires) {
				// A new list for each owner keeps one owner's statement numbers out of the next
				// owner's queries.
				List<Integer> listeRed = new ArrayList<Integer>();
				pstmt.setDate(1, Date.valueOf(dateDebut));
				pstmt.setDate(2, Date.valueOf(dateFin));
				pstmt.setInt(3, pro.getNum());
				ResultSet rs = pstmt.executeQuery();				
				while(rs.next()) {
					listeRed.add(rs.getInt("RED_NUM"));
				}
				
				// An object is built for every owner even when nothing matches. It is kept only if
				// it is non-empty after the old-history merge.
				newReddition red = new newReddition();
				red.setNouveau(true);

				// The three finders run only when at least one statement number was found.
				// Otherwise the owner gets data only from the archive branch below.
				if(!listeRed.isEmpty()) {
			
					red.setLigneReddFac(findLigneRedditionFacturePro(listeRed));
					red.setLigneReddCompta(findLigneRedditionCompta(listeRed));
					red.setListeDetailLot(findDetailLot(listeRed));
					red.setProprietaire(pro);
				}
				
				// Runs for every owner and reuses the connection opened above. It matches archived
				// rows by their own start and end dates, not by RED_DATE.
				newReddition oldRed = findOldHistorique(pro,dateDebut,dateFin);
				// Old history lines are merged even when no validated reddition was found, in
				// which case the proprietaire is set here.
				if(!oldRed.isEmpty()) {
					red.setProprietaire(pro);
					// Archived accounting lines and lot details are appended after the current
					// ones, so current rows come first in each list.
					red.getLigneReddCompta().addAll(oldRed.getLigneReddCompta());
					red.getListeDetailLot().addAll(oldRed.getListeDetailLot());
				}
				if(!red.isEmpty()) {
					liste.add(red);
				}
			}
			
			// Reached only after every owner has been processed. Both connections are closed
			// together.
			closeConnexion();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}

		return liste;		
	}
	
	
	
	/**
	 * Reads archived statements for one owner whose whole period falls inside the range, with
	 * start on or after dateDebut and end on or before dateFin. It needs connectMetier to be open
	 * already, as it is when findHistorique calls it. With no archived statement, or on error, it
	 * returns the empty newReddition created here.
	 */
	public newReddition findOldHistorique(Proprietaire proprietaire, 
			LocalDate dateDebut,
			LocalDate dateFin) {
		newReddition reddition = new  newReddition();
		try {
			PreparedStatement pstmtOldRed = connectMetier.prepareStatement("SELECT RED_NUM, "
					+ "RED_COMMENTAIRE,"
					+ "RED_MONTANTHONO,"
					+ "RED_MONTANTHONOTTC,"
					+ "RED_MONTANTTVAHONO,"
					+ "RED_MONTANTDEPENSE,"
					+ "RED_MONTANTRECETTE,"
					+ "RED_MONTANT," 
					+ "RED_SOLDEDEPENSE," 
					+ "RED_SOLDERECETTE," 
					+ "RED_DATEDEBUT," 
					+ "RED_DATEFIN "
					+ "FROM T_OLDREDDITION_RED RED "
					+ "WHERE PER_NUM=? "
					+ "AND RED_DATEDEBUT >=? "
					+ "AND RED_DATEFIN<=?");
			
			pstmtOldRed.setInt(1, proprietaire.getNum());
			pstmtOldRed.setDate(2, Date.valueOf(dateDebut));
			pstmtOldRed.setDate(3, Date.valueOf(dateFin));
			
			
			// The prefix ends with "IN (", so restriRed has to supply the closing parenthesis
			// before it is appended.
			String sqlLigneCompta="SELECT LRC_LIB,"
					+ "LRC_MONTANTDEBIT,"
					+ "LRC_MONTANTCREDIT,"
					+ "LRC_DATEECRITURE " 
					+"FROM T_OLDLIGNEREDDITIONCOMPTA_LRC LRC "
					+ "INNER JOIN T_DETAILREDDITION_DRE DRE ON LRC.DRE_NUM=DRE.DRE_NUM "
					+"WHERE RED_NUM IN (";					
			
			String restriRed="";
			ResultSet rsOldRed = pstmtOldRed.executeQuery();
			while(rsOldRed.next()) {
				restriRed+=rsOldRed.getInt("RED_NUM")+",";
			}
			// With no archived statement, both follow-up queries are skipped and the reddition
			// stays empty.
			if(!restriRed.trim().isEmpty()) {
				restriRed=restriRed.substring(0, restriRed.length()-1)+")";
				
				
				sqlLigneCompta+=restriRed;
				PreparedStatement pstmtLigneCompta = connectMetier.prepareStatement(sqlLigneCompta);
				ResultSet rsLigneCompta = pstmtLigneCompta.executeQuery();
				while(rsLigneCompta.next()) {
					newLigneReddition ligne = new newLigneReddition();
					ligne.setDate(rsLigneCompta.getDate("LRC_DATEECRITURE").toLocalDate());
					ligne.setLibelle(rsLigneCompta.getString("LRC_LIB"));
					// Debit is read as expense and credit as income for archived accounting lines.
					ligne.setMontantDepense(new BigDecimalCompta(rsLigneCompta.getBigDecimal("LRC_MONTANTDEBIT")));
					ligne.setMontantRecette(new BigDecimalCompta(rsLigneCompta.getBigDecimal("LRC_MONTANTCREDIT")));
					
					reddition.getLigneReddCompta().add(ligne);
					
				}


				// restriRed already ends with ")", so concatenating it straight after "IN ("
				// closes the list before ORDER BY.
				String sqlDetailLot ="SELECT DRE_NUM,"
						+ "LOT.LOT_NUM,"
						+ "LOT.LOT_CODE "
						+ "FROM T_DETAILREDDITION_DRE DRE "
						+ "INNER JOIN T_LOT_LOT LOT ON DRE.LOT_NUM=LOT.LOT_NUM "
						+ "WHERE RED_NUM IN ("+restriRed+" "
						+ "ORDER BY LOT.LOT_CODE";
				PreparedStatement pstmtDetailLot = connectMetier.prepareStatement(sqlDetailLot);
				ResultSet rsDetailLot = pstmtDetailLot.executeQuery();
				// Rows sorted by lot code are grouped by lot number. detailLot is the group being
				// filled, and restriDetailLot holds its DRE_NUM ids.
				newDetailLotReddition detailLot = null;
				String restriDetailLot = "";
				while(rsDetailLot.next()) {
					if(detailLot == null ||detailLot.getLot().getNum() != rsDetailLot.getInt("LOT_NUM")) {
						// si on quitte un lot
						if(detailLot != null) {
							// Drops the trailing comma, so "12,15," becomes "12,15", which
							// findOldLigneReglements wraps in its own IN ( ).
							restriDetailLot = restriDetailLot.substring(0,restriDetailLot.length()-1);
							detailLot.getListeDetailsLoc().addAll(findOldLigneReglements(restriDetailLot));
							restriDetailLot="";
							
							// A lot joins the reddition only if its isEmpty reports false after
							// its tenant details have been added.
							if(!detailLot.isEmpty()) {
								reddition.getListeDetailLot().add(detailLot);
							}
						}
						detailLot = new newDetailLotReddition();
						Lot lot = new Lot();
						lot.setNum(rsDetailLot.getInt("LOT_NUM"));
						lot.setCode(rsDetailLot.getString("LOT_CODE"));
						
						detailLot.setLot(lot);
						
					}
					// Every row, whether it starts a new lot or not, adds its detail number to the
					// current lot's list.
					restriDetailLot+= rsDetailLot.getInt("DRE_NUM")+ ",";
					
				}
				// The last lot is never closed inside the loop because no later row differs from
				// it, so it is flushed here.
				if(detailLot != null) {
					
					restriDetailLot= restriDetailLot.substring(0,restriDetailLot.length()-1);
					detailLot.getListeDetailsLoc().addAll(findOldLigneReglements(restriDetailLot));
					if(!detailLot.isEmpty()) {
						reddition.getListeDetailLot().add(detailLot);
					}
				}

			}
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		
		
		return reddition;
	}
	
	
	
	/**
	 * Takes a comma-separated list of DRE_NUM ids with no parentheses and returns archived payment
	 * lines grouped by tenant person number, with rows ordered by tenant code. Tenants whose
	 * detail reports isEmpty are not added.
	 */
	public List<newDetailLocReddition> findOldLigneReglements(String restriDetailLot){
		List<newDetailLocReddition> liste = new ArrayList<newDetailLocReddition>();
		try {
			String sqlReglement ="SELECT LOC.PER_NUM,"
					+ "LOC.LOC_CODE,"
					+ "PER_NOM,"
					+ "PER_PRENOM,"
					+ "LRD_MONTANTDEPENSE, "
					+ "LRD_MONTANTRECETTE,"
					+ "LRD_DATEDEBUT,"
					+ "LRD_DATEFIN,"
					+ "LRD_LIB "
					+ "FROM T_OLDLIGNEREDDITION_LRD LRD "
					+ "INNER JOIN T_REGLEMENTLOCATAIRE_REG REG ON LRD.REG_NUM=REG.REG_NUM "
					+ "INNER JOIN T_PERSONNE_PER PER ON REG.PER_NUM=PER.PER_NUM "
					+ "INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=PER.PER_NUM "
					+ "WHERE DRE_NUM IN ("+restriDetailLot+") "
					+ "ORDER BY LOC.LOC_CODE";
			
			PreparedStatement pstmtReglement = connectMetier.prepareStatement(sqlReglement);
			ResultSet rsReglement = pstmtReglement.executeQuery();
			// Holds the list given to setLigneReddReg for the current tenant. Each row's line is
			// added to it after that call.
			List<newLigneRedditionReglement> lignesLoc = null;
			
			newDetailLocReddition detailLoc=null;
			
			while(rsReglement.next() ) {
				// A new tenant group starts on the first row or whenever PER_NUM differs from the
				// current tenant's number.
				if(detailLoc == null ||detailLoc.getLocataire().getNum() != rsReglement.getInt("PER_NUM")) {
					if(detailLoc !=null && !detailLoc.isEmpty()) {
						liste.add(detailLoc);
					}
					
					detailLoc = new newDetailLocReddition();
					
					Locataire loc = new Locataire();
					loc.setNum(rsReglement.getInt("PER_NUM"));
					loc.setCode(rsReglement.getString("LOC_CODE"));
					loc.setNom(rsReglement.getString("PER_NOM"));
					loc.setPrenom(rsReglement.getString("PER_PRENOM"));
					lignesLoc = new ArrayList<newLigneRedditionReglement>();
					detailLoc.setLigneReddReg(lignesLoc);
					
					detailLoc.setLocataire(loc);
					
				}
				newLigneRedditionReglement ligne = new newLigneRedditionReglement();
				ligne.setLibelle(rsReglement.getString("LRD_LIB"));
				// LRD_DATEFIN sets the end date and LRD_DATEDEBUT sets the line's main date.
				ligne.setDateFin(rsReglement.getDate("LRD_DATEFIN").toLocalDate());
				ligne.setDate(rsReglement.getDate("LRD_DATEDEBUT").toLocalDate());
				ligne.setMontantDepense(new BigDecimalCompta(rsReglement.getBigDecimal("LRD_MONTANTDEPENSE")));
				ligne.setMontantRecette(new BigDecimalCompta(rsReglement.getBigDecimal("LRD_MONTANTRECETTE")));
				lignesLoc.add(ligne);
			}
			
			// Flushes the final tenant group, which the change check inside the loop never
			// reaches.
			if(detailLoc !=null && !detailLoc.isEmpty()) {
				liste.add(detailLoc);
			}
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		
		return liste;
	}
	
	
	/**
	 * Loads invoice lines attached directly to each statement, running one query per statement
	 * number. The date comes from the invoice, and numObjCible holds the invoice number.
	 */
	private List<newLigneReddition> findLigneRedditionFacturePro(List<Integer> listeRed){
		List<newLigneReddition> liste = new ArrayList<newLigneReddition>();
		try {
			PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, FAC.FAC_NUM, FAC_DATE, RED_NUM "
					+ "FROM T_LIGNEREDDITION_LRD LRD "
					+ "INNER JOIN T_LIGNEREDDITIONFACTUREPRO_RFP RFP ON RFP.LRD_NUM=LRD.LRD_NUM "
					+ "INNER JOIN T_FACTURE_FAC FAC ON FAC.FAC_NUM=RFP.FAC_NUM "
					+ "WHERE RED_NUM=?");
			for(Integer redNum : listeRed) {
				pstmt.setInt(1, redNum);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					newLigneReddition ligne = new newLigneReddition();
					ligne.setNum(rs.getInt("LRD_NUM"));
					ligne.setLibelle(rs.getString("LRD_LIBELLE"));
					ligne.setDate(rs.getDate("FAC_DATE").toLocalDate());
					ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
					ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
					ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
					
					ligne.setNumObjCible(rs.getInt("FAC_NUM"));
					liste.add(ligne);
				}			
			}
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		return liste;
	}
	/**
	 * Loads accounting lines for each statement. Each row's date comes from a separate query on
	 * the accounting database, so there is one extra round trip per row.
	 */
	private List<newLigneReddition> findLigneRedditionCompta(List<Integer> listeRed){
		List<newLigneReddition> liste = new ArrayList<newLigneReddition>();
		try {
			PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, LEC_NUM, RED_NUM "
					+ "FROM T_LIGNEREDDITION_LRD LRD "
					+ "INNER JOIN T_LIGNEREDDITIONCOMPTA_LRC LRC ON LRC.LRD_NUM=LRD.LRD_NUM "
					+ "WHERE RED_NUM=?");
			for(Integer redNum : listeRed) {
				pstmt.setInt(1, redNum);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					newLigneReddition ligne = new newLigneReddition();
					ligne.setNum(rs.getInt("LRD_NUM"));
					ligne.setLibelle(rs.getString("LRD_LIBELLE"));
					// The date is null when the accounting database has no row for this LEC_NUM or
					// the lookup fails.
					ligne.setDate(findDateEcritureLigneEcriture(rs.getInt("LEC_NUM")));
					ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
					ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
					ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
				
					// numObjCible holds the accounting line number here, where the invoice finders
					// store an invoice number.
					ligne.setNumObjCible(rs.getInt("LEC_NUM"));
					liste.add(ligne);
				}			
			}
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		return liste;
	}


	/**
	 * Returns the entry date of the accounting entry that owns the given line, or null when no row
	 * matches or an error occurs.
	 */
	private LocalDate findDateEcritureLigneEcriture(int idLigneEcriture) {
		LocalDate dateEcriture = null;
		try {
			PreparedStatement pstmt = connectCompta.prepareStatement("SELECT LEC_NUM, ECR_DATEECRITURE FROM T_LIGNEECRITURE_LEC LEC "
					+ "INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM=LEC.ECR_NUM "
					+ "WHERE LEC.LEC_NUM=? ");
					pstmt.setInt(1, idLigneEcriture);
					ResultSet rs = pstmt.executeQuery();
					if(rs.next()) {
						dateEcriture =  rs.getDate("ECR_DATEECRITURE").toLocalDate();
					}
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		return dateEcriture;
	}	
	
	/**
	 * Builds an IN list from the statement numbers; for example [3,7] gives "IN (3,7) ORDER BY
	 * LOT.LOT_NUM". Sorting by lot number keeps each lot's DLL rows together, and each group
	 * becomes one detail whose invoice lines and tenant details are loaded from its DLL ids.
	 */
	private List<newDetailLotReddition> findDetailLot(List<Integer> listeRed){
		List<newDetailLotReddition> liste = new ArrayList<newDetailLotReddition>();
		try {
			String sql="SELECT DLL_NUM, LOT.LOT_NUM,LOT_CODE FROM T_DETAILLOTREDDITION_DLL DLL INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM=DLL.LOT_NUM WHERE RED_NUM IN (";
			for(Integer redNum : listeRed) {
				sql+=redNum+",";
			}
			// Removes the comma left after the last number.
			sql=sql.substring(0,sql.length()-1);
			sql+=") ORDER BY LOT.LOT_NUM";
			
			PreparedStatement pstmt = connectMetier.prepareStatement(sql);
			ResultSet rs = pstmt.executeQuery();
			newDetailLotReddition detailLot=null;
			List<Integer> listeDll=null;
			while(rs.next()) {
				// A change of lot number closes the previous group, loads its children, and starts
				// a new group. The Lot is loaded in full through the lot DAO instead of being
				// built from the row's columns.
				if(detailLot== null ||detailLot.getLot().getNum()!=rs.getInt("LOT_NUM")) {
					if(detailLot != null) {
						detailLot.setLigneReddFac(findLigneRedditionFactureLot(listeDll));
						detailLot.setListeDetailsLoc(findDetailLoc(listeDll));
						liste.add(detailLot);
					}
					detailLot = new newDetailLotReddition();
					listeDll= new ArrayList<Integer>();
					detailLot.setLot(DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM")));
					

				}
				listeDll.add(rs.getInt("DLL_NUM"));
			}
			// Flushes the last lot group, which has no following row to trigger it.
			if(detailLot != null) {
				detailLot.setLigneReddFac(findLigneRedditionFactureLot(listeDll));
				detailLot.setListeDetailsLoc(findDetailLoc(listeDll));
				liste.add(detailLot);
			}
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		return liste;
	}
	/**
	 * Uses the same mapping as the direct invoice lines, but selects lines attached to lot details
	 * by their DLL numbers.
	 */
	private List<newLigneReddition> findLigneRedditionFactureLot(List<Integer> listeDetails){
		List<newLigneReddition> liste = new ArrayList<newLigneReddition>();
		try {
			String sql="SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, FAC.FAC_NUM, FAC_DATE, DLL_NUM "
					+ "FROM T_LIGNEREDDITION_LRD LRD "
					+ "INNER JOIN T_LIGNEREDDITIONFACTURELOT_RFL RFL ON RFL.LRD_NUM=LRD.LRD_NUM "
					+ "INNER JOIN T_FACTURE_FAC FAC ON FAC.FAC_NUM=RFL.FAC_NUM "
					+ "WHERE DLL_NUM IN (";
		
			for(Integer numDetails:listeDetails) {
				sql+=numDetails+",";
			}
			sql=sql.substring(0,sql.length()-1);
			sql+=")";
			PreparedStatement pstmt = connectMetier.prepareStatement(sql);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				newLigneReddition ligne = new newLigneReddition();
				ligne.setNum(rs.getInt("LRD_NUM"));
				ligne.setLibelle(rs.getString("LRD_LIBELLE"));
				ligne.setDate(rs.getDate("FAC_DATE").toLocalDate());
				ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
				ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
				ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
			
				ligne.setNumObjCible(rs.getInt("FAC_NUM"));
				liste.add(ligne);
			}		
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		return liste;
	}
	/**
	 * Groups tenant detail rows by person number, which the query sorts on. Each tenant's DLO ids
	 * feed the insurance and payment finders, and every group is added without an isEmpty check.
	 */
	private List<newDetailLocReddition> findDetailLoc(List<Integer> listeDetails){
		List<newDetailLocReddition> liste = new ArrayList<newDetailLocReddition>(); 
		try {
			String sql="SELECT DLO_NUM, PER.PER_NUM, DLL_NUM,LOC_CODE,PER_NOM,PER_PRENOM "
					+ "FROM T_DETAILLOCREDDITION_DLO DLO "
					+ "INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=DLO.PER_NUM "
					+ "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM "
					+ "WHERE DLL_NUM IN ( ";
			for(Integer detailNum : listeDetails) {
				sql+=detailNum+",";
			}
			sql=sql.substring(0,sql.length()-1);
			sql+=") ORDER BY PER.PER_NUM";
			PreparedStatement pstmt = connectMetier.prepareStatement(sql);
			ResultSet rs = pstmt.executeQuery();
			newDetailLocReddition detailLoc=null;
			List<Integer> listeDLO = null;
			while(rs.next()) {
				// A change of tenant closes the previous group: its insurance and payment lines
				// are loaded from the DLO ids collected for it.
				if(detailLoc == null||detailLoc.getLocataire().getNum()!=rs.getInt("PER_NUM")) {
					if(detailLoc!=null) {
						detailLoc.setLigneReddAss(findLigneRedditionAssurance(listeDLO));
						detailLoc.setLigneReddReg(findLigneRedditionReglement(listeDLO));
						liste.add(detailLoc);
					}
					listeDLO = new ArrayList<Integer>();
					detailLoc = new newDetailLocReddition();
					Locataire loc = new Locataire();
					loc.setNum(rs.getInt("PER_NUM"));
					loc.setPrenom(rs.getString("PER_PRENOM"));
					loc.setNom(rs.getString("PER_NOM"));
					loc.setCode(rs.getString("LOC_CODE"));
					detailLoc.setLocataire(loc);
				}
				listeDLO.add(rs.getInt("DLO_NUM"));
				
				
			}
			// Completes the last tenant group after the loop.
			if(detailLoc != null) {
				detailLoc.setLigneReddAss(findLigneRedditionAssurance(listeDLO));
				detailLoc.setLigneReddReg(findLigneRedditionReglement(listeDLO));
				liste.add(detailLoc);
			}
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		return liste;
	}
	
	
	/**
	 * Loads insurance lines for the given tenant details. The date is day 1 of PAS_MOIS in
	 * PAS_ANNEE, and numObjCible holds the insurance preparation line number.
	 */
	private List<newLigneReddition> findLigneRedditionAssurance(List<Integer> listeDLO){
		List<newLigneReddition> liste = new ArrayList<newLigneReddition>();
		try {
			String sql="SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, LPA.LPA_NUM, PAS_ANNEE,PAS_MOIS, DLO_NUM "
					+" FROM T_LIGNEREDDITION_LRD LRD "
					+ "INNER JOIN T_LIGNEREDDITIONASSURANCE_LRA LRA ON LRA.LRD_NUM=LRD.LRD_NUM "
					+ "INNER JOIN T_LIGNEPREPARATIONASSURANCE_LPA LPA ON LPA.LPA_NUM=LRA.LPA_NUM "
					+ "INNER JOIN T_PREPARATIONASSURANCE_PAS PAS ON PAS.PAS_NUM=LPA.PAS_NUM "
					+ "WHERE DLO_NUM IN (";
			for(Integer detailNum : listeDLO) {
				sql+= detailNum+",";
			}
			sql=sql.substring(0,sql.length()-1);
			sql+=")";
			PreparedStatement pstmt = connectMetier.prepareStatement(sql);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				newLigneReddition ligne = new newLigneReddition();
				ligne.setNum(rs.getInt("LRD_NUM"));
				ligne.setLibelle(rs.getString("LRD_LIBELLE"));
				// LocalDate.of throws for a month outside 1 to 12. The catch below then returns
				// the lines read so far.
				ligne.setDate(LocalDate.of(rs.getInt("PAS_ANNEE"), rs.getInt("PAS_MOIS"), 1));
				ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
				ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
				ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
				ligne.setNumObjCible(rs.getInt("LPA_NUM"));
				liste.add(ligne);
			}
				
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		return liste;
	}
	
	/**
	 * Loads payment lines whose rubrique type starts with P. GROUP BY LRD_NUM turns the several
	 * payment links of one line into a single row. For each line, the payment numbers are fetched,
	 * and a rent receipt shared by those payments supplies any missing dates and the rubrique. The
	 * list is sorted by date at the end.
	 */
	private List<newLigneRedditionReglement> findLigneRedditionReglement(List<Integer> listeDetails){
		List<newLigneRedditionReglement> liste = new ArrayList<newLigneRedditionReglement>();
		try {
			String sql="SELECT LRD.LRD_NUM, "
					+ "LRD_LIBELLE, "
					+ "LRD_MONTANTDEPENSE, "
					+ "LRD_MONTANTRECETTE, "
					+ "LRD_MONTANTHONO, "
					+ "LRG_DATEDEBUT, "
					+ "LRG_DATEFIN "
					+ "FROM T_LIGNEREDDITION_LRD LRD "
					+ "INNER JOIN T_LIGNEREDDITIONREGLEMENT_LRG LRG ON LRG.LRD_NUM = LRD.LRD_NUM "
					+ "INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LRG.RUB_NUM "
					+ "WHERE RUB_TYPE LIKE 'P%'  "
					+ "AND DLO_NUM IN (";
			for(Integer detailNum : listeDetails) {
				sql+= detailNum+",";
			}
			sql=sql.substring(0,sql.length()-1);
			sql+=") GROUP BY LRD.LRD_NUM ORDER BY LRG_DATEDEBUT";
			PreparedStatement pstmt = connectMetier.prepareStatement(sql);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				newLigneRedditionReglement ligne = new newLigneRedditionReglement();
				ligne.setNum(rs.getInt("LRD_NUM"));
				ligne.setLibelle(rs.getString("LRD_LIBELLE"));
				ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
				ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
				ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
			
				
				// A separate statement for each line collects every payment number linked to it,
				// not only the one row kept by GROUP BY.
				PreparedStatement pstmt2 = connectMetier.prepareStatement("SELECT REG_NUM FROM T_LIGNEREDDITIONREGLEMENT_LRG WHERE LRD_NUM = ? ORDER BY LRD_NUM");
				pstmt2.setInt(1, ligne.getNum());
				ResultSet rs2 = pstmt2.executeQuery();
				while(rs2.next()) {

					ligne.getListeReglements().add(rs2.getInt("REG_NUM"));
				}
				
				// Dates from the payment link are used when present; otherwise the receipt query
				// below fills them in.
				if(rs.getDate("LRG_DATEDEBUT") != null) {
					ligne.setDate(rs.getDate("LRG_DATEDEBUT").toLocalDate());
					ligne.setDateFin(rs.getDate("LRG_DATEFIN").toLocalDate());
				}
				
				String restri = "";
				String sql2 = "SELECT QUI.QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, RUB.RUB_NUM, RUB_LIB, RUB_TYPE "
						+ "FROM T_QUITTANCE_QUI QUI "
						+ "INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.QUI_NUM = QUI.QUI_NUM "
						+ "INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
						+ "WHERE";
				for(Integer regNum : ligne.getListeReglements()) {
					// Each payment adds one subquery condition, and the conditions are joined by
					// AND, so a receipt line must belong to every listed payment. For payments 5
					// and 8 this gives "LQU_NUM IN (... REG_NUM = 5) AND LQU_NUM IN (... REG_NUM =
					// 8)".
					restri += " LQU_NUM IN ( SELECT LQU_NUM FROM T_LIGNEREGLEMENTLOCATAIRE_LRE WHERE REG_NUM = "+regNum+") AND";
				}
				
				sql2+=restri;
				// Cuts the three letters of the trailing AND left by the loop.
				sql2 = sql2.substring(0, sql2.length() - 3);
				// Only the first row is read below, so the rubrique chosen is the one whose type
				// sorts highest in descending order.
				sql2+=" ORDER BY RUB_TYPE DESC";

				PreparedStatement pstmt3 = connectMetier.prepareStatement(sql2);
				ResultSet rs3 = pstmt3.executeQuery();
				if(rs3.next()) {

					// Receipt dates only fill dates that are still null, so dates from the payment
					// link take priority.
					if(ligne.getDate() == null) {
						ligne.setDate(rs3.getDate("QUI_DATEDEBUT").toLocalDate());
					}
					if(ligne.getDateFin() == null)
						ligne.setDateFin(rs3.getDate("QUI_DATEFIN").toLocalDate());

					Rubrique rub = new Rubrique();
					rub.setNumProp(rs3.getInt("RUB_NUM"));
					rub.setLibProp(rs3.getString("RUB_LIB"));
					rub.setTypeProp(rs3.getString("RUB_TYPE"));
					ligne.setRubrique(rub);
				}
				liste.add(ligne);
			}
			// Sorts by ascending date after each line has received either its payment-link dates
			// or its receipt dates.
			liste.sort(new Comparator<newLigneRedditionReglement>() {
				@Override
				public int compare(newLigneRedditionReglement o1, newLigneRedditionReglement o2) {
					return o1.getDate().compareTo(o2.getDate());
				}
			});
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}
		return liste;
	}
	

	/**
	 * Creates a new ConnexionH2 on each call and opens the connections named "metier" and
	 * "compta", replacing any earlier values in the fields.
	 */
	private void openConnexion() {
		connexionH2 = new ConnexionH2();
		connectMetier = connexionH2.getConnection("metier");
		connectCompta = connexionH2.getConnection("compta");
	}

	/**
	 * Closes both connections and then the ConnexionH2 that supplied them.
	 */
	private void closeConnexion() throws SQLException {

		connectMetier.close();
		connectCompta.close();
		connexionH2.closeConnection();
	}
}
