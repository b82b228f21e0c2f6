package fr.evlanex.gestion.reglementLocataire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.appelLoyer.AppelARegler;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * La classe ReglementLocataireDAO sert à réaliser les requêtes sql liées aux réglements d'un locataire.
 *
 */
public class ReglementLocataireDAO implements DAO<ReglementLocataire> {
	
	@Override
	/**
	 * Permet de créer un réglement dans la base de données.
	 */
	public ReglementLocataire create(ReglementLocataire obj) {
		
		// Each method that takes no Connection opens its own "metier" connection and closes it in
		// finally. Errors are shown through ExceptionManager and never rethrown, so callers
		// receive whatever was built so far.
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			 PreparedStatement pstmt = connect.prepareStatement(
					" INSERT INTO T_REGLEMENTLOCATAIRE_REG ("
					+ "  REG_MONTANT, REG_DATEREGLEMENT, REG_NUMCHEQUE, REG_TIRE, REG_BANQUE, REG_BORDEREAUVALIDE, "
					+ " REG_REDDITIONVALIDE, TPP_NUM, JOU_NUM, PER_NUM, REG_TROPPERCU, REG_ORIGINEREGLEMENT "
					+ " ) "
					+ " VALUES "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?) ",
					Statement.RETURN_GENERATED_KEYS
					);
			
			pstmt.setBigDecimal(1, obj.getMontant().toBigDecimal());
			pstmt.setDate(2, Date.valueOf(obj.getDateReglement()));
			pstmt.setString(3, obj.getNumCheque());
			pstmt.setString(4, obj.getTire());
			pstmt.setString(5, obj.getBanque());
			pstmt.setInt(6, obj.isBordereauValideInt());
			pstmt.setInt(7, obj.isRedditionValideInt());
			pstmt.setInt(8, obj.getLeTypePaiement().getNum());
			pstmt.setInt(9, obj.getLeJournal().getNum());
			pstmt.setInt(10, obj.getLeLocataire().getNum());
			pstmt.setBoolean(11, obj.isModeTropPercu());
			// The origine is stored as its int value and read back with OrigineReglement.from.
			pstmt.setInt(12, obj.getOrigine().getValue());
			pstmt.executeUpdate();

			// REG_NUM is left out of the insert and taken from the generated key. If no key comes
			// back, or the insert fails, the object keeps its previous number.
			ResultSet result = pstmt.getGeneratedKeys();
			
			if (result.next())
			{
				obj.setNum(result.getInt(1));
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
			return obj;
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	@Override
	public ReglementLocataire find(String code) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}
	
	@Override
	/**
	 * Permet de récupérer un réglement dans la base de données à partir de son numéro.
	 */
	public ReglementLocataire find(int num) {

		ReglementLocataire reglementLocataire = null;
		DAO<Journal> myJournalDao = DAOFactory.getJournalDAO();

		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			 PreparedStatement pstmt = connect.prepareStatement(
					" SELECT REG_NUM, REG_MONTANT, REG_TROPPERCU, REG_DATEREGLEMENT, REG_NUMCHEQUE, REG_TIRE, "
					+ " REG_BANQUE, REG_BORDEREAUVALIDE, REG_REDDITIONVALIDE, JOU_NUM, TPP.TPP_NUM AS TPP_NUM, "
					+ " TPP_LIB, TPP_POS, TPP_TYPE, LOC.PER_NUM, LOC_CODE, PER_NOM, PER_PRENOM, REG_ORIGINEREGLEMENT "
					+ " FROM T_REGLEMENTLOCATAIRE_REG REG "
					+ " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON REG.TPP_NUM = TPP.TPP_NUM "
					+ " INNER JOIN T_LOCATAIRE_LOC LOC ON REG.PER_NUM = LOC.PER_NUM "
					+ " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM" 
					+ " WHERE REG_NUM = ? "
					+ " AND PER.PER_ACTIF = TRUE "
					);
			
			pstmt.setInt(1, num);
			ResultSet result = pstmt.executeQuery();
			
			// The joins require an active personne for the locataire. A règlement of an inactive
			// tenant therefore comes back as null, as does an unknown number or any error.
			if (result.next())
			{
				reglementLocataire = new ReglementLocataire();
				reglementLocataire.setNum(result.getInt("REG_NUM"));
				reglementLocataire.setMontant(new BigDecimalCompta(result.getBigDecimal("REG_MONTANT")));
				reglementLocataire.setModeTropPercu(result.getBoolean("REG_TROPPERCU"));
				reglementLocataire.setDateReglement(result.getDate("REG_DATEREGLEMENT").toLocalDate());
				reglementLocataire.setNumCheque(result.getString("REG_NUMCHEQUE"));
				reglementLocataire.setTire(result.getString("REG_TIRE"));
				reglementLocataire.setBanque(result.getString("REG_BANQUE"));
				reglementLocataire.setBordereauValide(result.getBoolean("REG_BORDEREAUVALIDE"));
				reglementLocataire.setRedditionValide(result.getBoolean("REG_REDDITIONVALIDE"));
				reglementLocataire.setLeTypePaiement(new TypePaiement(result.getInt("TPP_NUM"),result.getString("TPP_LIB"),result.getInt("TPP_POS"), result.getString("TPP_TYPE")));
				
				Journal leJournal = new Journal();
				leJournal.setNum(result.getInt("JOU_NUM"));
				// Only the number is taken from the row. The full journal is then loaded through
				// the journal DAO, which replaces the object built here.
				leJournal = myJournalDao.find(leJournal.getNum());

				reglementLocataire.setLeJournal(leJournal);
				
				Locataire loc = new Locataire();
				loc.setNom(result.getString("PER_NOM"));
				loc.setPrenom(result.getString("PER_PRENOM"));
				loc.setCode(result.getString("LOC_CODE"));
				loc.setNum(result.getInt("PER_NUM"));

				reglementLocataire.setLeLocataire(loc);
				
				reglementLocataire.setOrigine(OrigineReglement.from(result.getInt("REG_ORIGINEREGLEMENT")));
				
				// This replaces the stored REG_REDDITIONVALIDE value set above with what the
				// reddition tables say.
				reglementLocataire.setRedditionValide(this.isRedditionValidee(reglementLocataire));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
			return reglementLocataire;
		} finally {
			connexionH2.closeConnection();
		}
		return reglementLocataire;
	}

	@Override
	/**
	 * Permet de modifier un réglement dans la base de données.
	 */
	public ReglementLocataire update(ReglementLocataire obj) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			// Only the date of the règlement is written; any other field changed on obj is not
			// saved.
			PreparedStatement pstmt = connect.prepareStatement(
					"UPDATE T_REGLEMENTLOCATAIRE_REG "
					+ " SET REG_DATEREGLEMENT = ? "
					+ " WHERE REG_NUM = ?"
					);
			
			pstmt.setDate(1, Date.valueOf(obj.getDateReglement()));
			pstmt.setInt(2, obj.getNum());
			pstmt.executeUpdate();

			
		} catch (Exception e) {
			ExceptionManager.showException(e);
			return obj;
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	@Override
	/**
	 * Permet de supprimer un réglement dans la base de données.
	 */
	public void delete(ReglementLocataire obj) {
		
		// The appels are reset to not settled before the lines are deleted because the reset finds
		// them through T_LIGNEREGLEMENTLOCATAIRE_LRE. Once those lines are gone the subquery
		// matches nothing, and the appels would stay marked as settled. Every appel with at least
		// one line paid by this règlement goes back to 0.
		this.setQuittanceNonRegleesByReg(obj.getNum());
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			// The lines go first so that no LRE row still points at the REG row removed just
			// after.
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
        	.executeUpdate(" DELETE FROM T_LIGNEREGLEMENTLOCATAIRE_LRE "
    				+ " WHERE REG_NUM = "+obj.getNum());
			
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
        	.executeUpdate(" DELETE FROM T_REGLEMENTLOCATAIRE_REG "
    				+ " WHERE REG_NUM = "+obj.getNum());
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	@Override
	public List<MyIdentifiant> getListe() {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}
	
	@Override
	/**
	 * Permet de récupérer une liste d'identifiant de réglement à partir du numéro du locataire.
	 * 
	 * L'identifiant est composé du numéro et de l'affichage assemblant certains informations.
	 * 
	 * Les réglements sont classés par leur numéro.
	 */
	public List<MyIdentifiant> getListeBy(int num) {

		List<MyIdentifiant> listDATA = new ArrayList<>();
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		try 
		{
			Connection connect = connexionH2.getConnection("metier");
			
			PreparedStatement pstmt = connect.prepareStatement(
				" SELECT REG_NUM, REG_MONTANT, REG_DATEREGLEMENT "
				+ " FROM T_REGLEMENTLOCATAIRE_REG "
				+ " WHERE PER_NUM = ? "
				+ " ORDER BY REG_NUM "
				);
			
			pstmt.setInt(1,num);
		 	ResultSet rs = pstmt.executeQuery();

		 	while (rs.next())
			{
				// Création temporaire de la date de réglement pour l'affichage
				MyIdentifiant reglement = new MyIdentifiant();
				LocalDate dateReg = rs.getDate("REG_DATEREGLEMENT").toLocalDate();
				int regNum = rs.getInt("REG_NUM");
				reglement.setNum(rs.getInt("REG_NUM"));
				BigDecimalCompta montant = new BigDecimalCompta(rs.getBigDecimal("REG_MONTANT"));
				// LocalDate prints as yyyy-MM-dd, so an entry reads "<date> - N° 42 - <amount> €",
				// with the amount as BigDecimalCompta prints it.
				reglement.setAffichage(dateReg + " - N° " + regNum + " - " + montant + " €");
				listDATA.add(reglement);
			}
		}
		catch (Exception e)
		{
			ExceptionManager.showException(e);
			return listDATA;
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}
	
	@Override
	/**
	 * Permet de récupérer une liste de réglement pour toutes les boîtes de dialogues.
	 * 
	 * Les réglements sont classés par leur numéro.
	 * 
	 * Seuls les réglements des locataires actifs sont récupérés.
	 */
	public List<ReglementLocataire> getListeObj() {

		List<ReglementLocataire> listDATA = new ArrayList<>();
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		try 
		{
			Connection connect = connexionH2.getConnection("metier");
			
			// Only rows whose type de paiement is not 6, whose origine is 1 and whose personne is
			// active are kept. The type de paiement carries only its number and label, and the
			// journal only its number.
			PreparedStatement pstmt = connect.prepareStatement(
					" SELECT REG_NUM, REG_MONTANT, REG_DATEREGLEMENT, REG_NUMCHEQUE, REG_TIRE, TPP.TPP_NUM, TPP_LIB, "
					+ " REG.PER_NUM, PER_NOM, PER_PRENOM, LOC_CODE,JOU_NUM "
					+ " FROM T_REGLEMENTLOCATAIRE_REG REG "
					+ " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON REG.TPP_NUM = TPP.TPP_NUM "
					+ " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = REG.PER_NUM "
					+ " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM "
					+ " WHERE TPP.TPP_NUM <> 6 "
					+ " AND REG_ORIGINEREGLEMENT = 1 "
					+ " AND PER_ACTIF = TRUE "
					+ " ORDER BY REG_NUM "
				);
			
		 	ResultSet rs = pstmt.executeQuery();
		 	
		 	while (rs.next())
			{
				ReglementLocataire reglement = new ReglementLocataire();
				reglement.setNum(rs.getInt("REG_NUM"));
				reglement.setMontant(new BigDecimalCompta(rs.getBigDecimal("REG_MONTANT")));
				reglement.setDateReglement(rs.getDate("REG_DATEREGLEMENT").toLocalDate());
				reglement.setTire(rs.getString("REG_TIRE"));
				// A null cheque number becomes "", so callers can compare it without a null check.
				if (rs.getString("REG_NUMCHEQUE") != null && ! rs.getString("REG_NUMCHEQUE").equals("")){ reglement.setNumCheque(rs.getString("REG_NUMCHEQUE")); } else {reglement.setNumCheque("");}
				TypePaiement tpp = new TypePaiement();
				tpp.setNum(rs.getInt("TPP_NUM"));
				tpp.setLib(rs.getString("TPP_LIB"));
				reglement.setLeTypePaiement(tpp);
				Locataire loc = new Locataire();
				loc.setCode(rs.getString("LOC_CODE"));
				loc.setNom(rs.getString("PER_NOM"));
				loc.setPrenom(rs.getString("PER_PRENOM"));
				loc.setNum(rs.getInt("PER_NUM"));
				reglement.setLeLocataire(loc);
				Journal jou = new Journal();
				jou.setNum(rs.getInt("JOU_NUM"));
				reglement.setLeJournal(jou);
				listDATA.add(reglement);
			}
		}
		catch (Exception e)
		{
			ExceptionManager.showException(e);
			return listDATA;
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}
	
	/**
	 * Permet de récupérer une liste de réglement en fonction de certains critères.
	 * 
	 * Les réglements sont classés par date de réglement.
	 * 
	 * @param locataire
	 * Un locataire à l'origine du réglement.
	 * 
	 * @param debut
	 * Une date début servant à filtrer les réglements selon la date de réglement.
	 * 
	 * @param fin
	 * Une date fin servant à filtrer les réglements selon la date de réglement.
	 * 
	 * @param journal
	 * Un journal servant à filtrer les réglements selon le journal.
	 * 
	 * @param typePaiement
	 * Un typePaiement servant à filtrer les réglements selon le type de paiement.
	 * 
	 * @param lot
	 * Un lot servant à filtrer les réglements selon les quittances reglées par ces réglements liés à ce lot.
	 * 
	 * @param origineReglement
	 * Une origineReglement servant à filtrer les réglements selon le caractère de leur origine.
	 * 
	 * @param numCheque
	 * Un numCheque servant à filtrer les réglements selon le numéro de chèque.
	 * 
	 * @param connect
	 * La connexion à la base de données.
	 * 
	 * @return List<ReglementLocataire>
	 * la liste de réglement correspondant aux critères de recherche fournis en paramètres.
	 */
	public List<ReglementLocataire> getListeByOrigine(Locataire locataire, LocalDate debut, LocalDate fin, Journal journal, TypePaiement typePaiement,Lot lot,int origineReglement, String numCheque,Connection connect) {
		
		// The caller owns the connection: it is neither opened nor closed here. On error the rows
		// read so far are returned.
		List<ReglementLocataire> listDATA = new ArrayList<>();
		
		try
		{	
		 	String sql = " SELECT REG_NUM, REG_MONTANT, REG_DATEREGLEMENT, REG_NUMCHEQUE, REG_TIRE, TPP.TPP_NUM, TPP_LIB, "
					+ " REG.PER_NUM, PER_NOM, PER_PRENOM, LOC_CODE, REG_ORIGINEREGLEMENT, REG.JOU_NUM,REG_TROPPERCU "
					+ " FROM T_REGLEMENTLOCATAIRE_REG REG "
					+ " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON REG.TPP_NUM = TPP.TPP_NUM "
					+ " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = REG.PER_NUM "
					+ " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM "
					+ " WHERE REG_DATEREGLEMENT >= ? "
					+ " AND REG_DATEREGLEMENT <= ? ";
			
			// A number of 0 on the locataire, journal, type de paiement or lot, and an origine of
			// 0, each mean that criterion is not filtered. debut and fin are both inclusive and
			// must be non-null, since Date.valueOf rejects null.
			if(locataire.getNum() != 0) { sql += " AND LOC.PER_NUM = " +locataire.getNum() + " "; } 
			
			if(journal.getNum() != 0) { sql += " AND REG.JOU_NUM = "+journal.getNum() + " ";}
			
			if(typePaiement.getNum() != 0) { sql += " AND REG.TPP_NUM = "+typePaiement.getNum() + " ";}
			
			if(lot.getNum() != 0) { sql += " AND LOT_NUM = "+ lot.getNum() + " ";}
			
			if(origineReglement != 0) { sql += " AND REG.REG_ORIGINEREGLEMENT = "+origineReglement; }
			
			boolean filtreCheque = ! numCheque.trim().isEmpty();
			if(filtreCheque) { sql += " AND REG.REG_NUMCHEQUE = ? "; }
			
			sql += " ORDER BY REG_DATEREGLEMENT,REG_NUM ";
			
			PreparedStatement pstmt = connect.prepareStatement(sql);
		 	
		 	pstmt.setDate(1, Date.valueOf(debut));
		 	pstmt.setDate(2, Date.valueOf(fin));
		 	// The cheque number is always the third parameter because every other optional filter
		 	// is written into the SQL as a literal. Adding a "?" before it means shifting this
		 	// index. The emptiness test uses the trimmed text but the raw text is bound, so " 123"
		 	// does not match "123".
		 	if(filtreCheque) { pstmt.setString(3, numCheque); }
		 	ResultSet rs = pstmt.executeQuery();
		 	
			while (rs.next())
			{
				ReglementLocataire reglement = new ReglementLocataire();
				reglement.setNum(rs.getInt("REG_NUM"));
				reglement.setMontant(new BigDecimalCompta(rs.getBigDecimal("REG_MONTANT")));
				reglement.setDateReglement(rs.getDate("REG_DATEREGLEMENT").toLocalDate());
				reglement.setTire(rs.getString("REG_TIRE"));
				reglement.setModeTropPercu(rs.getBoolean("REG_TROPPERCU"));
				if (rs.getString("REG_NUMCHEQUE") != null && ! rs.getString("REG_NUMCHEQUE").equals("")){ reglement.setNumCheque(rs.getString("REG_NUMCHEQUE")); } else {reglement.setNumCheque("");}
				// Each row triggers three more lookups (journal, type de paiement, and locataire
				// by code), so the objects are complete. getListeObj only fills numbers and
				// labels.
				reglement.setLeJournal(DAOFactory.getJournalDAO().find(rs.getInt("JOU_NUM")));
				TypePaiement tpp = DAOFactory.getTypePaiementDAO().find(rs.getInt("TPP_NUM"));
				reglement.setLeTypePaiement(tpp);
				Locataire loc = DAOFactory.getLocataireDAO().find(rs.getString("LOC_CODE"));
				reglement.setLeLocataire(loc);
				listDATA.add(reglement);
			}
			pstmt.close();
		}
		catch (Exception e)
		{
			ExceptionManager.showException(e);
		} 
		
		return listDATA;	
	}

	@Override
	public List<ReglementLocataire> getListeObjBy(int num) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}
	
	/**
	 * Permet de récupérer un lot lié au locataire.
	 * 
	 * @param locataire
	 * Un locataire servant à récupérer un lot.
	 * 
	 * @return Lot
	 * Un lot auquel le locataire en paramètre est lié.
	 */
	public Lot getInfosDetaillees(Locataire locataire){
		
		Lot myLot = new Lot();
		Proprietaire myProprio = new Proprietaire();
		myLot.setLeProprietaire(myProprio);
	
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try
		{
			Connection connect = connexionH2.getConnection("metier");
			
			// The owner is the personne attached to the lot, so PER_ACTIF filters the owner, not
			// the tenant. Only the first row is used. With no ORDER BY, the database decides which
			// lot wins when the tenant lives in several. With no row, a Lot with default fields
			// and an empty Proprietaire comes back, never null.
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				    .executeQuery(
				    		 " SELECT PER.PER_NUM, PRO_CODE, PER_NOM, PER_PRENOM, LOT.LOT_NUM, LOT_CODE, LOT_ADRESSE1, "
				    		 + " LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE "
				    		 + " FROM T_HABITER_HAB HAB "
				    		 + " JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM "
				    		 + " JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOT.PER_NUM "
				    		 + " JOIN T_PROPRIETAIRE_PRO PRO ON PER.PER_NUM = PRO.PER_NUM "
				    		 + " WHERE HAB.PER_NUM = "+locataire.getNum()
				    		 + " AND PER.PER_ACTIF = TRUE "
				    	   );
			
			if (result.next()) {
				myLot.setNum(result.getInt("LOT_NUM"));
				myLot.setCode(result.getString("LOT_CODE"));
				myLot.setAdresse1(result.getString("LOT_ADRESSE1"));
				myLot.setAdresse2(result.getString("LOT_ADRESSE2"));
				myLot.setAdresse3(result.getString("LOT_ADRESSE3"));
				myLot.setCP(result.getString("LOT_CP"));
				myLot.setVille(result.getString("LOT_VILLE"));
				
				myProprio.setCode(result.getString("PRO_CODE"));
				myProprio.setNum(result.getInt("PER_NUM"));
				myProprio.setNom(result.getString("PER_NOM"));
				myProprio.setPrenom(result.getString("PER_PRENOM"));
				
			}

		}
		catch (Exception e)
		{
			ExceptionManager.showException(e);
			return myLot;
		}
		finally {
			connexionH2.closeConnection();
		}
		return myLot;
	}
	
	/**
	 * Permet de récupérer les appels à régler correspondants au locataire en paramètre.
	 * 
	 * Il est possible de trier les appels par date ascendante ou descendante.
	 * 
	 * @param locataire
	 * Un locataire servant à récupérer les appels à régler.
	 * 
	 * @param recentFirst
	 * Un Boolean servant à effectuer un tri par date ascendante ou descendante.
	 * 
	 * @return List<AppelARegler>
	 * la liste d'appels à régler correspondant aux paramètres fournis.
	 */
	public List<AppelARegler> getListeQuittancesReglement(Locataire locataire, Boolean recentFirst){
		
		List<AppelARegler> listeQuittancesARegler = new ArrayList<AppelARegler>();
		List<AppelARegler> listeLigneQuittancesARegler = new ArrayList<AppelARegler>();
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try
		{
			Connection connect = connexionH2.getConnection("metier");
			  
			// Paid amounts on rubriques of type 'P-' or 'G-' count negatively in the appel total.
			// With one line paid 500 and a 'P-' line paid 20, LRE_MONTANTPAYE is 480. The join on
			// T_RUBRIQUE_RUB needs LQU.RUB_NUM, so an appel without any line does not appear.
			// HAVING keeps only appels whose QUI_ESTREGLEE is 0 or 1.
			String sql =  " SELECT QUI.QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, QUI_ESTREVISEAUTO, QUI_ESTREGLEE, "
					    			 + " QUI_MONTANT, SUM( CASE (RUB_TYPE) WHEN 'P-' THEN -LRE_MONTANTPAYE WHEN 'G-' THEN -LRE_MONTANTPAYE "
					    			 + " ELSE LRE_MONTANTPAYE END "
					    			 + " ) AS LRE_MONTANTPAYE "
					    			 + " FROM T_QUITTANCE_QUI QUI "
					    			 + " LEFT JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.QUI_NUM = QUI.QUI_NUM "
					    			 + " LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LQU.LQU_NUM = LRE.LQU_NUM "
					    			 + " JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
					    			 + " WHERE QUI.PER_NUM = ? "
					    			 + " GROUP BY QUI.QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, QUI_ESTREVISEAUTO, QUI_ESTREGLEE, QUI_MONTANT "
					    			 + " HAVING QUI_ESTREGLEE = 0 "
					    			 + " OR QUI_ESTREGLEE = 1 "
					    			 + " ORDER BY QUI_DATEDEBUT ";
					// A null recentFirst fails on unboxing; the exception is shown and an empty
					// list is returned.
					if (recentFirst) {
						sql += "DESC";
					}
					else {
						sql += "ASC";
					}
					
					PreparedStatement pstmt = connect.prepareStatement(sql);
					
			pstmt.setInt(1, locataire.getNum());
			
			ResultSet rs = pstmt.executeQuery();
			
			// The per-line sums here are not sign-adjusted, unlike the appel total above. Lines
			// are ordered by the second character of RUB_TYPE, descending, and keep that order
			// once attached to their appel.
			PreparedStatement pstmt2 = connect.prepareStatement(" SELECT QUI.QUI_NUM, LQU.LQU_NUM AS LQU_NUM, RUB.RUB_NUM, RUB_LIB, RUB_TYPE, LQU_MONTANT, "
	    			 + " SUM(LRE_MONTANTPAYE) AS LRE_MONTANTPAYE "
	    			 + " FROM T_LIGNEQUITTANCE_LQU LQU "
	    			 + " LEFT JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
	    			 + " LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.LQU_NUM = LQU.LQU_NUM "
	    			 + " JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM "
	    			 + " WHERE QUI.PER_NUM = ? "
	    			 + " GROUP BY QUI.QUI_NUM, LQU.LQU_NUM, RUB_LIB, RUB_TYPE, LQU_MONTANT, QUI_ESTREGLEE "
	    			 + " HAVING QUI_ESTREGLEE = 0 "
	    			 + " OR QUI_ESTREGLEE = 1 "
	    			 + " ORDER BY SUBSTR(RUB_TYPE,2,1) DESC ");
			
			pstmt2.setInt(1, locataire.getNum());
			
			ResultSet rs2 = pstmt2.executeQuery();
			
			// All lines are loaded before the appels so each appel can pick its own lines by
			// QUI_NUM. A line whose appel is not in the first result is never attached.
			while(rs2.next()) {
				AppelARegler ligneQuittanceARegler = new AppelARegler();
				ligneQuittanceARegler.setNum(rs2.getInt("LQU_NUM"));
				ligneQuittanceARegler.setNumQuittanceMere(rs2.getInt("QUI_NUM"));
				ligneQuittanceARegler.setLocataire(locataire);
				ligneQuittanceARegler.setLib(rs2.getString("RUB_LIB"));
				ligneQuittanceARegler.setType(rs2.getString("RUB_TYPE"));
				ligneQuittanceARegler.setNumRubrique(rs2.getInt("RUB_NUM"));
				ligneQuittanceARegler.setMontant(new BigDecimalCompta(rs2.getBigDecimal("LQU_MONTANT")));
				// A line with no payment yet gets a paid amount of zero, so majResteDu starts from
				// the full amount.
				ligneQuittanceARegler.setMontantPaye(new BigDecimalCompta(rs2.getBigDecimal("LRE_MONTANTPAYE") == null ? new BigDecimalCompta(BigDecimal.ZERO) : rs2.getBigDecimal("LRE_MONTANTPAYE")));
				ligneQuittanceARegler.majResteDu();
				listeLigneQuittancesARegler.add(ligneQuittanceARegler);
			}
		
			
			while (rs.next()) {
			
				AppelARegler quittanceARegler = new AppelARegler();
				quittanceARegler.setNum(rs.getInt("QUI_NUM"));
				quittanceARegler.setNumQuittanceMere(0);
				quittanceARegler.setLocataire(locataire);
				quittanceARegler.setDateDebut(rs.getDate("QUI_DATEDEBUT").toLocalDate());
				quittanceARegler.setDateFin(rs.getDate("QUI_DATEFIN").toLocalDate());
				quittanceARegler.setLib("------- Appel n°" + rs.getInt("QUI_NUM") +" -------");
				quittanceARegler.setType("");
				quittanceARegler.setEstReviseAuto(rs.getBoolean("QUI_ESTREVISEAUTO"));
				quittanceARegler.setMontant(new BigDecimalCompta(rs.getBigDecimal("QUI_MONTANT")));
				quittanceARegler.setMontantPaye(new BigDecimalCompta(rs.getBigDecimal("LRE_MONTANTPAYE") == null ? new BigDecimalCompta(BigDecimal.ZERO) : rs.getBigDecimal("LRE_MONTANTPAYE")));
				quittanceARegler.majResteDu();
				for (AppelARegler ligneQuittance : listeLigneQuittancesARegler) {
					if (ligneQuittance.getNumQuittanceMere() == quittanceARegler.getNum()) {
						quittanceARegler.addLigneQuittance(ligneQuittance);
						// Only this method sets the back-reference from a line to its appel;
						// getListeQuittancesByReglement leaves it unset.
						ligneQuittance.setLaQuittanceMere(quittanceARegler);
					}
				}
				listeQuittancesARegler.add(quittanceARegler);
			}
		}
		catch (Exception e)
		{
			ExceptionManager.showException(e);
			return listeQuittancesARegler;
		}
		finally {
			connexionH2.closeConnection();
		}
		return listeQuittancesARegler;
	}
	
	/**
	 * Permet de récupérer les appels à régler liés aux réglements en paramètres à partir d'une connexion.
	 * 
	 * @param locataire
	 * Un locataire servant à récupérer les appels à régler.
	 * 
	 * @param numRegLoc
	 * Le numéro de réglement lié aux appels.
	 * 
	 * @param connect
	 * La connexion à la base de données.
	 * 
	 * @return List<AppelARegler>
	 * la liste d'appels à régler correspondant aux paramètres fournis.
	 */
	public List<AppelARegler> getListeQuittancesByReglement(Locataire locataire,int numRegLoc, Connection connect){
		
		List<AppelARegler> listeQuittancesARegler = new ArrayList<AppelARegler>();
		List<AppelARegler> listeLigneQuittancesARegler = new ArrayList<AppelARegler>();
		
		try
		{
			// The REG_NUM condition filters the LRE rows, so LRE_MONTANTPAYE totals only what this
			// règlement paid, not everything the appel has received. Appels with no line paid by
			// this règlement are absent. The caller owns the connection.
			String sql = " SELECT QUI.QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, QUI_ESTREVISEAUTO, QUI_ESTREGLEE, "
		    			 + " QUI_MONTANT, SUM(  "
		    			 + " CASE (RUB_TYPE) "
		    			 + " WHEN 'P-' THEN -LRE_MONTANTPAYE "
		    			 + " WHEN 'G-' THEN -LRE_MONTANTPAYE "
		    			 + " ELSE LRE_MONTANTPAYE  "
		    			 + " END) AS LRE_MONTANTPAYE "
		    			 + " FROM T_QUITTANCE_QUI QUI "
		    			 + " LEFT JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.QUI_NUM = QUI.QUI_NUM "
		    			 + " LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LQU.LQU_NUM = LRE.LQU_NUM "
		    			 + " JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
		    			 + " WHERE QUI.PER_NUM = "+ locataire.getNum() + " "
		    			 + " AND REG_NUM = " + numRegLoc + " " 
		    			 + " GROUP BY QUI.QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, QUI_ESTREGLEE,  QUI_ESTREVISEAUTO, QUI_MONTANT "
		    			 + " ORDER BY QUI_DATEDEBUT ";
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				    .executeQuery(sql);
			
			// One row per LRE line of the règlement. The paid amount is that line's own amount,
			// not a sum.
			ResultSet result2 = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
			    .executeQuery(" SELECT QUI_NUM, LQU.LQU_NUM AS LQU_NUM, RUB_LIB, RUB_TYPE, LQU_MONTANT, LRE_MONTANTPAYE,RUB.RUB_NUM "
			    			+ " FROM T_LIGNEQUITTANCE_LQU LQU "
			    			+ " LEFT JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
			    			+ " LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.LQU_NUM = LQU.LQU_NUM "
			    			+ " WHERE REG_NUM = " + numRegLoc + " "
			    			+ " ORDER BY QUI_NUM, LQU.LQU_NUM "
			    );
			
			while (result2.next()) {
				
				AppelARegler ligneQuittanceARegler = new AppelARegler();
				ligneQuittanceARegler.setNum(result2.getInt("LQU_NUM"));
				ligneQuittanceARegler.setNumQuittanceMere(result2.getInt("QUI_NUM"));
				ligneQuittanceARegler.setLocataire(locataire);
				ligneQuittanceARegler.setLib(result2.getString("RUB_LIB"));
				ligneQuittanceARegler.setType(result2.getString("RUB_TYPE"));
				ligneQuittanceARegler.setNumRubrique(result2.getInt("RUB_NUM"));
				ligneQuittanceARegler.setMontant(new BigDecimalCompta(result2.getBigDecimal("LQU_MONTANT")));
				ligneQuittanceARegler.setMontantPaye(new BigDecimalCompta(result2.getBigDecimal("LRE_MONTANTPAYE") == null ? new BigDecimalCompta(BigDecimal.ZERO) : result2.getBigDecimal("LRE_MONTANTPAYE")));
				ligneQuittanceARegler.majResteDu();
				listeLigneQuittancesARegler.add(ligneQuittanceARegler);
			}
			
			while (result.next()) {
				
				AppelARegler quittanceARegler = new AppelARegler();
				quittanceARegler.setNum(result.getInt("QUI_NUM"));
				quittanceARegler.setNumQuittanceMere(0);
				quittanceARegler.setLocataire(locataire);
				quittanceARegler.setDateDebut(result.getDate("QUI_DATEDEBUT").toLocalDate());
				quittanceARegler.setDateFin(result.getDate("QUI_DATEFIN").toLocalDate());
				quittanceARegler.setLib("------- Appel n°" + result.getInt("QUI_NUM") +" -------");
				quittanceARegler.setType("");
				quittanceARegler.setMontant(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANT")));
				quittanceARegler.setMontantPaye(new BigDecimalCompta(result.getBigDecimal("LRE_MONTANTPAYE") == null ? new BigDecimalCompta(BigDecimal.ZERO) : result.getBigDecimal("LRE_MONTANTPAYE")));
				quittanceARegler.majResteDu();
				for (AppelARegler ligneQuittance : listeLigneQuittancesARegler) {
					if (ligneQuittance.getNumQuittanceMere() == quittanceARegler.getNum()) {
						quittanceARegler.addLigneQuittance(ligneQuittance);
					}
				}
				listeQuittancesARegler.add(quittanceARegler);
			}
			result.getStatement().close();
			result2.getStatement().close();
		}
		catch (Exception e)
		{
			ExceptionManager.showException(e);
		}
		
		return listeQuittancesARegler;
	}
	
	/**
	 * Surcharge de la fonction getListeQuittancesByReglement utilisée avec un connexion extérieure.
	 * 
	 * Ne nécéssite pas de connexion extérieure.
	 * 
	 * @param locataire
	 * Un locataire servant à récupérer les appels à régler.
	 * 
	 * @param numRegLoc
	 * Le numéro de réglement lié aux appels.
	 * 
	 * @return List<AppelARegler>
	 * la liste d'appels à régler correspondant aux paramètres fournis.
	 */
	public List<AppelARegler> getListeQuittancesByReglement(Locataire locataire,int numRegLoc){
		
		// Opens and closes its own connection around the three-argument version. That version
		// shows its own errors and returns what it has, so an empty list can come back without
		// anything reaching this catch.
		List<AppelARegler> listeQuittancesARegler = new ArrayList<AppelARegler>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connectMetier = connexionH2.getConnection("metier");
			listeQuittancesARegler = this.getListeQuittancesByReglement(locataire, numRegLoc, connectMetier);
		}catch (Exception e)
		{
			ExceptionManager.showException(e);
			return listeQuittancesARegler;
		}
		finally {
			connexionH2.closeConnection();
		}
		
		return listeQuittancesARegler;
	}
	
	/**
	 * Permet de mettre à jour le champ de validation des quittances.
	 * 
	 * @param obj
	 * Une quittance à mettre à jour.
	 * 
	 * @param estReglee
	 * Un entier déterminant le caractère réglé ou non d'une quittance.
	 */
	public void majQuittanceReglee(Appel obj, int estReglee) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");
			// estReglee is written as given. getListeQuittancesReglement only lists appels whose
			// value is 0 or 1.
			PreparedStatement pstmt2 = connect.prepareStatement(
					" UPDATE T_QUITTANCE_QUI "
					+ " SET QUI_ESTREGLEE = "+estReglee+" "
					+ " WHERE QUI_NUM = ? ",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
              
			pstmt2.setInt(1,obj.getNum());
			pstmt2.executeUpdate();
			
	} catch (Exception e) {
		ExceptionManager.showException(e);
	}
	finally {
		connexionH2.closeConnection();
	}

}
	
	/**
	 *Permet de mettre à jour le champ de validation des réglements.
	 * 
	 * @param obj
	 * Un réglement à mettre à jour.
	 * 
	 * @param dateIntegration
	 * La date d'intégration des réglements dans les remises en banque.
	 * 
	 * @param numRemise
	 * Le numéro de la remise en banque liée aux réglements.
	 * 
	 * @param estValide
	 * Un boolén déterminant le caractère validé ou non des réglements.
	 */
	public void majReglementValidee(ReglementLocataire obj, LocalDate dateIntegration,String numRemise, boolean estValide) {
			
			ConnexionH2 connexionH2 = new ConnexionH2();
			
			try {
				Connection connect = connexionH2.getConnection("metier");

				// The bordereau flag is stored as 1 or 0. dateIntegration must be non-null for
				// Date.valueOf.
				PreparedStatement pstmt = connect.prepareStatement(
						" UPDATE T_REGLEMENTLOCATAIRE_REG "
						+ " SET REG_BORDEREAUVALIDE = "+(estValide? 1 : 0)+", REG_DATEBORDEREAUVALIDE = ?, REG_NUMREMISE = ? "
						+ " WHERE REG_NUM = ? ",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				
				pstmt.setDate(1, Date.valueOf(dateIntegration));
				pstmt.setString(2, numRemise);
				pstmt.setInt(3,obj.getNum());
				pstmt.executeUpdate();
				
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
	}
	
	/**
	 *Permet de mettre à jour le champ de validation des lignes de réglements.
	 * 
	 * @param lquNum
	 * Le numéro de la ligne d'appel à valider.
	 * 
	 * @param ecrVRD
	 * Le numéro de l'écriture de validation de la provision locataire du lot du locataire lié à la quittance.
	 */
	public void majRedditionValidee(int lquNum, int ecrVRD) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");
						
			// DISTINCT keeps a règlement that appears on several view rows for this LQU_NUM from
			// being flagged and linked more than once.
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				    .executeQuery(" SELECT DISTINCT REG_NUM "
				    			+ " FROM V_LIGNEPREPARATIONREDDITION "
				    			+ " WHERE LQU_NUM = " + lquNum);
			
			// Prepared once and rebound for each règlement found.
			PreparedStatement pstmt2 = connect.prepareStatement(
					" UPDATE T_REGLEMENTLOCATAIRE_REG "
					+ " SET REG_REDDITIONVALIDE = 1 "
					+ " WHERE REG_NUM = ? ",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				
			while (result.next()) {
				int regNum = result.getInt("REG_NUM");
				pstmt2.setInt(1, regNum);
				pstmt2.executeUpdate();
				// The action key is "RL" followed by the règlement number, so règlement 42 gives
				// "RL42". A number of 0 means no validated écriture, and the counterpart link is
				// made only when both numbers are non-zero.
				int ecrVRL = DAOFactory.getEcritureDAO().getNumEcritureValideeParByAction("RL"+regNum);
				if ((ecrVRL != 0) && (ecrVRD!= 0)) {
					DAOFactory.getEcritureDAO().setEcritureContrepartie(ecrVRL, ecrVRD);
				}
			}
			
	} catch (Exception e) {
		ExceptionManager.showException(e);
	}finally {
		connexionH2.closeConnection();
	}

}
	
	/**
	 * Permet de mettre à jour le champ non validé pour tous les appels liés à un réglement en paramètre.
	 * 
	 * @param numRegLoc
	 * Le numéro du réglement à utiliser.
	 */
	public void setQuittanceNonRegleesByReg(int numRegLoc){
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			
			// Sets every appel with at least one line paid by numRegLoc back to 0. Appels not
			// touched by this règlement keep their value.
			PreparedStatement pstmt = connect.prepareStatement(
			" UPDATE T_QUITTANCE_QUI "
			+ " SET QUI_ESTREGLEE = 0 "
			+ " WHERE QUI_NUM IN ( "
			+ " SELECT DISTINCT QUI.QUI_NUM AS QUI_NUM "
			+ " FROM T_QUITTANCE_QUI QUI "
			+ " JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.QUI_NUM = QUI.QUI_NUM "
			+ " JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LQU.LQU_NUM = LRE.LQU_NUM "
			+ " JOIN T_REGLEMENTLOCATAIRE_REG REG ON LRE.REG_NUM = REG.REG_NUM "
			+ " WHERE REG.REG_NUM = ? "
			+ " ) ",
			ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			
			pstmt.setInt(1, numRegLoc);
			
			pstmt.executeUpdate();

		}
		catch (Exception e)
		{
			ExceptionManager.showException(e);
		}
		finally {
			connexionH2.closeConnection();
		}
	}
	
	/**
	 * Permet de savoir si un réglement en paramètres est associé à une nouvelle reddition.
	 * 
	 * @param reglement
	 * Un réglement utilisé pour récupérer ses lignes de reddition.
	 * 
	 * @return Boolean
	 * Le boolean indiquant si le réglement est concerné par une nouvelle reddition.
	 */
	public Boolean isNewRedditionValidee(ReglementLocataire reglement) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");

			// True as soon as one LRD row exists for the règlement.
			PreparedStatement pstmt = connect.prepareStatement(
					" SELECT LRD_NUM "
					+ " FROM T_LIGNEREDDITION_LRD "
					+ " WHERE REG_NUM = ? "
					);
			
			pstmt.setInt(1, reglement.getNum());
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()){
				return true;
			}
			else {
				return false;
			}
			
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		return true;
	}
	
	
	/**
	 * Permet de savoir si un réglement en paramètres est associé à une reddition.
	 * 
	 * @param reglementLocataire
	 * Un réglement utilisé pour récupérer ses lignes de reddition.
	 * 
	 * @return Boolean
	 * Le boolean indiquant si le réglement est concerné par une reddition.
	 */
	public Boolean isRedditionValidee(ReglementLocataire reglementLocataire) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");

			// The count always yields one row, with 0 when the règlement has no line, so the old
			// table is then checked.
			PreparedStatement pstmt = connect.prepareStatement(
					" SELECT COUNT(REG_NUM) AS NB "
					+ " FROM T_LIGNEREDDITIONREGLEMENT_LRG "
					+ " WHERE REG_NUM = ? "
					);
			
			pstmt.setInt(1, reglementLocataire.getNum());
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()){
				if (rs.getInt("NB") > 0){
					return true;
				}
				else {
					pstmt = connect.prepareStatement(
							" SELECT COUNT(REG_NUM) AS NB, REG_NUM "
							+ " FROM T_OLDLIGNEREDDITION_LRD "
							+ " WHERE REG_NUM = ? "
							+ " GROUP BY REG_NUM "
							);
					pstmt.setInt(1,reglementLocataire.getNum());
					ResultSet rs2 = pstmt.executeQuery();
					if (rs2.next() && rs2.getInt("NB")>0){
						return true;
					}
					else {
						return false;
					}
				}
			}
			
		}catch(Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		return false;
		
	}
	
	/**
	 * Permet de récupérer le prochain numéro de réglement.
	 * 
	 * Le prochain numéro de réglement correspond au maximum du numéro des réglements de la base de données +1.
	 * 
	 * @return int
	 * Le numéro attribuable au prochain réglement.
	 */
	public int getNumProchainReglement() {

		ConnexionH2 connexionH2 = new ConnexionH2();
		int maxNum = 0;
		try
		{
			Connection connect = connexionH2.getConnection("metier");
			
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				    .executeQuery(
				    		 " SELECT MAX(REG_NUM) AS REG_NUM "
				    		 + " FROM T_REGLEMENTLOCATAIRE_REG "
				    		);
			
			// MAX over an empty table yields NULL, which getInt reads as 0, so the first number is
			// 1. With a maximum of 41 the result is 42. On error 0 is returned. The number is only
			// read, not reserved.
			if (result.next()) maxNum = result.getInt("REG_NUM") + 1 ;

		}
		catch (Exception e)
		{
			ExceptionManager.showException(e);
			return maxNum;
		}
		finally {
			connexionH2.closeConnection();
		}
		return maxNum;
	}
}
