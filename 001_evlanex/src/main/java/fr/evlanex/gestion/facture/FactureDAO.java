/*
 * Reads and writes invoice rows of the T_FACTURE_FAC table in the H2 "Metier" database and maps
 * them to Facture objects, linked to owners, lots, suppliers and rubriques. Every method opens its
 * own ConnexionH2, runs one prepared statement, maps the rows and closes the connection in a
 * finally block, so no connection is shared between calls. Linked objects are loaded through the
 * DAOFactory accessors, except in the two joined list queries, which build owners, suppliers and
 * rubriques from the join columns. Exceptions raised inside the try blocks go to
 * ExceptionManager.showException instead of the caller, and the method returns what it had built:
 * the argument, null or a possibly partial list. The to-pay and validated lists also read the
 * owner's account balance to decide whether each invoice is marked payable or selected.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so one instance can serve any number of calls, each with its own connection.
 */
public class FactureDAO implements DAO<Facture> {

	@Override
	public Facture create(Facture obj) {

		// The connection is closed in finally whether or not the insert succeeds.
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			// The generated-keys flag lets the new row's key be read back after the insert;
			// FAC_ENREDDITION, FAC_PAYEE and FAC_ARCHIVE are not listed, so the new row takes the
			// table's defaults for them.
			PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_FACTURE_FAC ( " + 
					            " FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, " + 
					            " FAC_MONTANT, LOT_NUM, PRO_NUM, RUB_NUM, PER_NUM, FAC_DOSSIER " + 
					            " ) " + 
					            " VALUES (?,?,?,?,?,?,?,?,?,?) ", PreparedStatement.RETURN_GENERATED_KEYS);
			
            // Date.valueOf throws on a null LocalDate, so the invoice date and due date must be
            // set before calling; the exception then goes to the handler and no row is inserted.
            pstmt.setDate(1, Date.valueOf(obj.getDate()));			
            pstmt.setString(2, obj.getLibelle());			
            pstmt.setString(3, obj.getNumero());			
            pstmt.setDate(4, Date.valueOf(obj.getaPayerAvant()));			
            pstmt.setBigDecimal(5, obj.getMontant().toBigDecimal());			
            // A missing lot or a lot numbered 0 is stored as SQL NULL, so 0 means "no lot"; the
            // reading methods get 0 back from getInt on that NULL.
            if ( obj.getLot() == null || obj.getLot().getNum() == 0 )
            	pstmt.setNull(6,java.sql.Types.NULL);
        	else
        		pstmt.setInt(6, obj.getLot().getNum());
            if ( obj.getProprietaire() == null || obj.getProprietaire().getNum() == 0 )
            	pstmt.setNull(7,java.sql.Types.NULL);
        	else
                pstmt.setInt(7, obj.getProprietaire().getNum());
            // The rubrique is stored through getNumProp, the same number the joined list queries
            // put back with setNumProp; rubrique and supplier must not be null.
            pstmt.setInt(8, obj.getRubrique().getNumProp());				
            pstmt.setInt(9, obj.getFournisseur().getNum());				
            pstmt.setString(10, obj.getDossier());			

            pstmt.executeUpdate();
            // On success the key is copied into obj, e.g. a new row with key 42 leaves obj
            // numbered 42, which update and delete then use; without a returned key obj keeps its
            // previous number.
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
               obj.setNum(result.getInt(1));
            }
			
			
		} catch (Exception e) {
			// The failure is reported and swallowed, and the same instance is still returned, so
			// its unchanged number is the only sign that nothing was inserted.
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	@Override
	public Facture find(String code) {
		return null;
	}
	
	/**
	 * Looks an invoice up by date, invoice number, amount and supplier instead of by its key, so a
	 * caller can tell whether the same supplier invoice is already stored.
	 */
	public Facture find(Facture temp) {

		ConnexionH2 connexionH2 = new ConnexionH2();
		Facture fac = null;
		
		try {

			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement(" SELECT FAC_NUM,FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, " + 
					            " FAC_MONTANT, LOT_NUM, PRO_NUM, RUB_NUM, PER_NUM, FAC_ENREDDITION, FAC_PAYEE,FAC_DOSSIER " + 
					            " FROM T_FACTURE_FAC " + 
					            " WHERE FAC_DATE=? AND FAC_NUMERO=? AND FAC_MONTANT=? AND PER_NUM=? ");				
			pstmt.setDate(1, Date.valueOf(temp.getDate()));
			pstmt.setString(2, temp.getNumero());			
            pstmt.setBigDecimal(3, temp.getMontant().toBigDecimal());			
            // PER_NUM holds the supplier's person number, hence the supplier's getNum.
            pstmt.setInt(4, temp.getFournisseur().getNum());				
			
			ResultSet rs = pstmt.executeQuery();  
			
			// Only the first matching row is mapped; with no match the method returns null.
			if (rs.next()) {
				
				fac = new Facture();
				
				// getDate returns null for a NULL column and toLocalDate then fails, so both dates
				// are expected on every row.
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );
				fac.setPayee(  rs.getBoolean("FAC_Payee") );

				// Each related object comes from its own DAO call, so one invoice costs four
				// further lookups; a NULL PRO_NUM or LOT_NUM reaches these calls as 0.
				Proprietaire pro = DAOFactory.getProprietaireDAO().find(rs.getInt("PRO_NUM")) ; 
				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				
				fac.setProprietaire(pro);
				fac.setLot(lot);

				Fournisseur fou = DAOFactory.getFournisseurDAO().find(rs.getInt("PER_NUM")); 
				fac.setFournisseur(fou);

				Rubrique rub = DAOFactory.getRubriqueDAO().find(rs.getInt("RUB_NUM")); 

				fac.setRubrique(rub);
				fac.setNum(rs.getInt("FAC_NUM"));
				fac.setDossier(rs.getString("FAC_DOSSIER"));
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return fac;
	}

	@Override
	public Facture find(int num) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		Facture fac = null;
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement(" SELECT FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, " + 
					            " FAC_MONTANT, LOT_NUM, PRO_NUM, RUB_NUM, PER_NUM, FAC_ENREDDITION, FAC_PAYEE,FAC_DOSSIER " + 
					            " FROM T_FACTURE_FAC " + 
					            " WHERE FAC_NUM = ? ");				
			pstmt.setInt(1, num);				
			
			ResultSet rs = pstmt.executeQuery();  
			
			if (rs.next()) {
				
				fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );
				fac.setPayee(  rs.getBoolean("FAC_Payee") );

				Proprietaire pro = DAOFactory.getProprietaireDAO().find(rs.getInt("PRO_NUM")) ; 
				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				
				fac.setProprietaire(pro);
				fac.setLot(lot);

				Fournisseur fou = DAOFactory.getFournisseurDAO().find(rs.getInt("PER_NUM")); 
				fac.setFournisseur(fou);

				Rubrique rub = DAOFactory.getRubriqueDAO().find(rs.getInt("RUB_NUM")); 

				fac.setRubrique(rub);
				
				// FAC_NUM is not in the select list, so the number is taken from the argument.
				fac.setNum(num);
				fac.setDossier(rs.getString("FAC_DOSSIER"));
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return fac;
	}

	@Override
	public Facture update(Facture obj) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_FACTURE_FAC SET" + 
					            " FAC_DATE = ?, FAC_LIBELLE = ?, " + 
					            " FAC_NUMERO = ?, FAC_APAYERAVANT = ?, FAC_MONTANT = ?, LOT_NUM = ?, PRO_NUM = ?, " + 
					            " RUB_NUM = ?, PER_NUM = ?, FAC_ENREDDITION = ?, FAC_PAYEE = ?, FAC_ARCHIVE = ?, FAC_DOSSIER = ? " + 
					            " WHERE FAC_NUM = ? ");				
			pstmt.setDate(1, Date.valueOf(obj.getDate()));				
			pstmt.setString(2, obj.getLibelle());				
			pstmt.setString(3, obj.getNumero());				
			pstmt.setDate(4, Date.valueOf(obj.getaPayerAvant()));				
			pstmt.setBigDecimal(5, obj.getMontant().toBigDecimal());						
            // Same NULL rule as create, so clearing the lot or owner on the object clears the
            // column.
            if ( obj.getLot() == null || obj.getLot().getNum() == 0 )
            	pstmt.setNull(6,java.sql.Types.NULL);
        	else
        		pstmt.setInt(6, obj.getLot().getNum());
            if ( obj.getProprietaire() == null || obj.getProprietaire().getNum() == 0 )
            	pstmt.setNull(7,java.sql.Types.NULL);
        	else
                pstmt.setInt(7, obj.getProprietaire().getNum());
            pstmt.setInt(8, obj.getRubrique().getNumProp());				
			pstmt.setInt(9, obj.getFournisseur().getNum());				
			pstmt.setBoolean(10, obj.getEnReddition());				
			pstmt.setBoolean(11, obj.getPayee());				
			pstmt.setBoolean(12, obj.getArchive());	
			pstmt.setString(13, obj.getDossier());				
			pstmt.setInt(14, obj.getNum());				

			pstmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	@Override
	public void delete(Facture obj) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement(" DELETE FROM T_FACTURE_FAC " +
					            " WHERE FAC_NUM = ? ");				
			pstmt.setInt(1, obj.getNum());				

			pstmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
	}

	@Override
	public List<MyIdentifiant> getListe() {
		return null;
	}
	
	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		return null;
	}

	@Override
	public List<Facture> getListeObj() {

		ConnexionH2 connexionH2 = new ConnexionH2();
		List<Facture> liste = new ArrayList<Facture>();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			// The inner joins drop invoices whose rubrique, supplier or supplier person row is
			// missing; only non-archived invoices whose supplier person row is active and whose
			// direct owner person row, when there is a direct owner, is active are kept, oldest first.
			PreparedStatement pstmt = connect.prepareStatement("SELECT FAC_NUM, FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT," + 
					            " FAC_MONTANT, LOT_NUM, PRO_NUM, FAC_ENREDDITION, FAC_PAYEE, FAC_DOSSIER,RUB.RUB_NUM,RUB_LIB,RUB_TYPE, PRO_CODE,PERPRO.PER_NOM PRONOM ,PERPRO.PER_PRENOM PROPRENOM,FOU_CODE,PER.PER_NUM,PER.PER_NOM,PER.PER_PRENOM FROM T_FACTURE_FAC FAC INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=FAC.RUB_NUM INNER JOIN T_FOURNISSEUR_FOU FOU ON FOU.PER_NUM=FAC.PER_NUM INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=FOU.PER_NUM LEFT JOIN T_PROPRIETAIRE_PRO PRO ON "+
                            "PRO.PER_NUM=FAC.PRO_NUM LEFT JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM=PRO.PER_NUM  WHERE FAC_ARCHIVE = FALSE AND (FAC.PRO_NUM IS NULL OR PERPRO.PER_ACTIF=TRUE) AND PER.PER_ACTIF=TRUE ORDER BY FAC_DATE ");				
			
			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				Facture fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );
				fac.setPayee(  rs.getBoolean("FAC_PAYEE") );

				Proprietaire pro = null;
				// getInt returns 0 for a NULL PRO_NUM, so 0 means no direct owner; otherwise the
				// owner is built from the joined owner-person columns.
				if ( rs.getInt("PRO_NUM")!=0 ) {
					pro = new Proprietaire();
					pro.setNum(rs.getInt("PRO_NUM"));
					pro.setNom((rs.getString("PRONOM")));
					pro.setPrenom((rs.getString("PROPRENOM")));
					pro.setCode((rs.getString("PRO_CODE")));
				}
					
				// The lot is loaded for each row, so a long list costs one extra lookup per
				// invoice.
				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				
				fac.setProprietaire(pro);
				fac.setLot(lot);
				// With no direct owner the invoice shows its lot's owner, e.g. an invoice on a lot
				// owned by P gets P; with neither, the owner stays null.
				if ( pro == null && lot != null) 
					fac.setProprietaire(lot.getLeProprietaire());

				// PER_NUM, PER_NOM and PER_PRENOM here are the qualified PER columns, the
				// supplier's person row, not the owner's.
				Fournisseur fou = new Fournisseur();
				fou.setNum((rs.getInt("PER_NUM")));
				fou.setNom((rs.getString("PER_NOM")));
				fou.setPrenom((rs.getString("PER_PRENOM")));
				fou.setCode((rs.getString("FOU_CODE")));
				
				fac.setFournisseur(fou);

				Rubrique rub = new Rubrique();
				rub.setNumProp((rs.getInt("RUB_NUM")));
				rub.setLibProp((rs.getString("RUB_LIB")));
				rub.setTypeProp((rs.getString("RUB_TYPE")));
				
				fac.setRubrique(rub);
				
				fac.setNum(rs.getInt("FAC_NUM"));
				fac.setDossier(rs.getString("FAC_DOSSIER"));
				
				liste.add(fac);
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return liste;
	}

	/**
	 * Returns invoices dated from dateDebut to dateFin inclusive (SQL BETWEEN) that are charged
	 * either to this owner directly or to a lot whose owner is this one, with the same archive and
	 * active-person filters as getListeObj; with 1 January and 31 March, an invoice of 31 March on
	 * the owner's lot is included.
	 */
	public List<Facture> getListeObjByProprietaire(Proprietaire proprietaire,LocalDate dateDebut, LocalDate dateFin) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<Facture> liste = new ArrayList<Facture>();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement("SELECT FAC_NUM, FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, FAC_MONTANT,"
					+ "PRO_NUM, FAC_ENREDDITION, FAC_PAYEE, FAC_DOSSIER,RUB.RUB_NUM,RUB_LIB,RUB_TYPE,FOU_CODE,PER.PER_NUM,PER.PER_NOM,PER.PER_PRENOM,LOT.LOT_NUM"+
			         " FROM T_FACTURE_FAC FAC INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=FAC.RUB_NUM INNER JOIN T_FOURNISSEUR_FOU FOU ON FOU.PER_NUM=FAC.PER_NUM INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=FOU.PER_NUM"+
			         " LEFT JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM=FAC.PRO_NUM LEFT JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM=PRO.PER_NUM LEFT JOIN T_LOT_LOT LOT ON LOT.LOT_NUM=FAC.LOT_NUM LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM=LOT.PER_NUM"+
			         " WHERE FAC_ARCHIVE = FALSE AND (FAC.PRO_NUM IS NULL OR PERPRO.PER_ACTIF=TRUE) AND PER.PER_ACTIF=TRUE AND FAC_DATE BETWEEN ? AND ? AND (PRO_NUM=? OR PRO2.PER_NUM=? )ORDER BY FAC_DATE ");	
			pstmt.setDate(1, Date.valueOf(dateDebut));
			pstmt.setDate(2, Date.valueOf(dateFin));
			// The owner number is bound twice, once for the direct owner column and once for the
			// owner of the invoice's lot.
			pstmt.setInt(3, proprietaire.getNum());
			pstmt.setInt(4, proprietaire.getNum());

			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				Facture fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );
				fac.setPayee(  rs.getBoolean("FAC_PAYEE") );

				Proprietaire pro = null;
				if ( rs.getInt("PRO_NUM")!=0) //alors la facture concerne le propriétaire sélectionné
					pro = proprietaire;
				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				
				fac.setProprietaire(pro);
				fac.setLot(lot);
				if ( pro == null && lot != null) 
					fac.setProprietaire(lot.getLeProprietaire());

				Fournisseur fou = new Fournisseur();
				fou.setNum((rs.getInt("PER_NUM")));
				fou.setNom((rs.getString("PER_NOM")));
				fou.setPrenom((rs.getString("PER_PRENOM")));
				fou.setCode((rs.getString("FOU_CODE")));
				
				fac.setFournisseur(fou);

				Rubrique rub = new Rubrique();
				rub.setNumProp((rs.getInt("RUB_NUM")));
				rub.setLibProp((rs.getString("RUB_LIB")));
				rub.setTypeProp((rs.getString("RUB_TYPE")));
				
				fac.setRubrique(rub);
				
				fac.setNum(rs.getInt("FAC_NUM"));
				fac.setDossier(rs.getString("FAC_DOSSIER"));
				
				liste.add(fac);
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return liste;
	}

	/**
	 * Lists non-archived invoices not yet flagged FAC_ENREDDITION, oldest first, with owner, lot,
	 * supplier and rubrique loaded through their DAOs.
	 */
	public List<Facture> getListeObjAValider() {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<Facture> liste = new ArrayList<Facture>();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			// FAC_PAYEE is not filtered, so a paid invoice not yet in reddition still appears.
			PreparedStatement pstmt = connect.prepareStatement(" SELECT FAC_NUM, FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, FAC_MONTANT, " + 
					" LOT_NUM, PRO_NUM, RUB_NUM,"+ 
					" PER_NUM, FAC_ENREDDITION, FAC_PAYEE, FAC_DOSSIER " + 
					" FROM T_FACTURE_FAC " + 
					" WHERE FAC_ENREDDITION = FALSE " + 
					" AND FAC_ARCHIVE = FALSE " + 
					" ORDER BY FAC_DATE ");
			
			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				Facture fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );
				fac.setPayee(  rs.getBoolean("FAC_PAYEE") );

				Proprietaire pro = DAOFactory.getProprietaireDAO().find(rs.getInt("PRO_NUM")) ; 
				// Only a direct owner gets its lots attached; an owner taken from the lot below
				// does not.
				if ( pro != null ) {
					List<Lot> lesLots =DAOFactory.getLotDAO().getListeObjBy(pro);
					pro.setLesLots(lesLots);
				}
				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				
				// Assumes each invoice has a direct owner or a lot; without a direct owner the
				// lot's owner is used.
				if ( pro == null)
					pro = lot.getLeProprietaire();
				fac.setProprietaire(pro);
				fac.setLot(lot);

				Fournisseur fou = DAOFactory.getFournisseurDAO().find(rs.getInt("PER_NUM"));
				fac.setFournisseur(fou);

				Rubrique rub = DAOFactory.getRubriqueDAO().find(rs.getInt("RUB_NUM")); 

				fac.setRubrique(rub);

				fac.setNum(rs.getInt("FAC_NUM"));
				fac.setDossier(rs.getString("FAC_DOSSIER"));
				
				liste.add(fac);
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return liste;
	}

	/**
	 * Lists invoices in reddition, not archived and not yet paid, oldest first, and marks each as
	 * payable or not from the owner's account balance; FAC_PAYEE is selected but not copied to the
	 * object.
	 */
	public List<Facture> getListeObjAPayer() {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<Facture> liste = new ArrayList<Facture>();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement(" SELECT FAC_NUM, FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, " + 
					" FAC_MONTANT, LOT_NUM, PRO_NUM, RUB_NUM," + 
					" PER_NUM, FAC_ENREDDITION, FAC_PAYEE, FAC_DOSSIER " + 
					" FROM T_FACTURE_FAC " + 
					" WHERE FAC_ENREDDITION = TRUE " + 
					" AND FAC_ARCHIVE = FALSE " + 
					" AND FAC_PAYEE = FALSE " + 
					" ORDER BY FAC_DATE ");				
			
			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				Facture fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );

				Proprietaire pro = DAOFactory.getProprietaireDAO().find(rs.getInt("PRO_NUM")) ; 
				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				if ( pro == null)
					pro = lot.getLeProprietaire();
				fac.setProprietaire(pro);
				fac.setLot(lot);

				Fournisseur fou = DAOFactory.getFournisseurDAO().find(rs.getInt("PER_NUM")); 
				fac.setFournisseur(fou);

				Rubrique rub = DAOFactory.getRubriqueDAO().find(rs.getInt("RUB_NUM")); 

				fac.setRubrique(rub);

				fac.setNum(rs.getInt("FAC_NUM"));
				if ( pro == null)
					pro = lot.getLeProprietaire();
				// The account is the owner's chart-of-accounts entry, and its balance is read as
				// of today, not as of the invoice date.
				PlanComptable pco = DAOFactory.getPlanComptableDAO().find(pro);
				BigDecimalCompta solde = DAOFactory.getLigneEcritureDAO().getSoldeCompte(pco.getNumPlanComptable(),LocalDate.now());
				// solde becomes (balance - amount) * -1, i.e. amount - balance, and the test
				// amount - balance >= amount holds exactly when the balance is zero or below.
				// Example: balance -500, amount 200 gives 700 >= 200, Payable and selected;
				// balance 100 gives 100 < 200, Solde insuffisant and not selected.
				solde = solde.subtract(fac.getMontant());
				solde=solde.multiply(new BigDecimalCompta(-1.0));
				if (solde.compareTo(fac.getMontant())>=0) {
					fac.setSelected(true);
					fac.setPayable("Payable");
				}else {
					fac.setSelected(false);
					fac.setPayable("Solde insuffisant");
				}
				fac.setDossier(rs.getString("FAC_DOSSIER"));
				// A supplier whose payment-type number is 2 gets the text "Payée par virement" in
				// the cheque-number field in place of a cheque number.
				if (fou.getTypePaiement().getNum()==2) fac.setNumCheque("Payée par virement");
				
				liste.add(fac);
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return liste;
	}

	/**
	 * Same result as getListeObjAPayer() restricted to one supplier, bound on PER_NUM with its
	 * getNum.
	 */
	public List<Facture> getListeObjAPayer(Fournisseur fournisseur) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<Facture> liste = new ArrayList<Facture>();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement(" SELECT FAC_NUM, FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, " + 
					" FAC_MONTANT, LOT_NUM, PRO_NUM, RUB_NUM," + 
					" PER_NUM, FAC_ENREDDITION, FAC_PAYEE, FAC_DOSSIER " + 
					" FROM T_FACTURE_FAC " + 
					" WHERE PER_NUM = ? " + 
					" AND FAC_ENREDDITION = TRUE " + 
					" AND FAC_ARCHIVE = FALSE " + 
					" AND FAC_PAYEE = FALSE " + 
					" ORDER BY FAC_DATE ");				
			pstmt.setInt(1, fournisseur.getNum());				
			
			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				Facture fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );

				Proprietaire pro = DAOFactory.getProprietaireDAO().find(rs.getInt("PRO_NUM")) ; 
				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				if ( pro == null)
					pro = lot.getLeProprietaire();
				fac.setProprietaire(pro);
				fac.setLot(lot);

				Fournisseur fou = DAOFactory.getFournisseurDAO().find(rs.getInt("PER_NUM")); 
				fac.setFournisseur(fou);

				Rubrique rub = DAOFactory.getRubriqueDAO().find(rs.getInt("RUB_NUM")); 

				fac.setRubrique(rub);

				fac.setNum(rs.getInt("FAC_NUM"));
				if ( pro == null)
					pro = lot.getLeProprietaire();
				PlanComptable pco = DAOFactory.getPlanComptableDAO().find(pro);
				BigDecimalCompta solde = DAOFactory.getLigneEcritureDAO().getSoldeCompte(pco.getNumPlanComptable(),LocalDate.now());
				solde = solde.subtract(fac.getMontant());
				solde=solde.multiply(new BigDecimalCompta(-1.0));
				// Same balance test as in getListeObjAPayer().
				if (solde.compareTo(fac.getMontant())>=0) {
					fac.setSelected(true);
					fac.setPayable("Payable");
				}else {
					fac.setSelected(false);
					fac.setPayable("Solde insuffisant");
				}
				fac.setDossier(rs.getString("FAC_DOSSIER"));
				if (fou.getTypePaiement().getNum()==2) fac.setNumCheque("Payée par virement");
				
				liste.add(fac);
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return liste;
	}
	
	/**
	 * Unlike the other to-pay lists, this one selects invoices already marked paid (FAC_PAYEE =
	 * TRUE), dated on or before date, for the given suppliers, and marks every row selected
	 * whatever its balance.
	 */
	public List<Facture> getListeObjAPayer(List<Fournisseur> listFournisseur,LocalDate date) {

		ConnexionH2 connexionH2 = new ConnexionH2();
		List<Facture> liste = new ArrayList<Facture>();
		String sql="";
		String in="";
		try {
			
			Connection connect = connexionH2.getConnection("Metier");
			sql=  " SELECT FAC_NUM, FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, " + 
	                 " FAC_MONTANT, LOT_NUM, PRO_NUM, RUB_NUM," + 
	                 " PER_NUM, FAC_ENREDDITION, FAC_PAYEE, FAC_DOSSIER " + 
	                 " FROM T_FACTURE_FAC ";
			// Supplier numbers are ints, so the IN list built by concatenation holds only digits,
			// minus signs and commas; for suppliers 3 and 8 it reads "3,8" once the trailing comma
			// is cut.
			for(Fournisseur fournisseur:listFournisseur) in +=fournisseur.getNum()+",";
			// An empty supplier list makes substring(0, -1) throw; the handler reports it and the
			// method returns an empty list.
			in=in.substring(0,in.length()-1);
			sql+=" WHERE PER_NUM IN ( " + 
					in+
					" ) " + 
					" AND FAC_ENREDDITION = TRUE " + 
					" AND FAC_ARCHIVE = FALSE " + 
					" AND FAC_PAYEE = TRUE " + 
					" AND FAC_DATE <= ? " +
					" ORDER BY FAC_DATE ";
			
			PreparedStatement pstmt = connect.prepareStatement(sql);
			pstmt.setDate(1, Date.valueOf(date));				
			
			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				Facture fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );

				Proprietaire pro = DAOFactory.getProprietaireDAO().find(rs.getInt("PRO_NUM")) ; 
				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				if ( pro == null)
					pro = lot.getLeProprietaire();
				fac.setProprietaire(pro);
				fac.setLot(lot);

				Fournisseur fou = DAOFactory.getFournisseurDAO().find(rs.getInt("PER_NUM")); 
				fac.setFournisseur(fou);

				Rubrique rub = DAOFactory.getRubriqueDAO().find(rs.getInt("RUB_NUM")); 

				fac.setRubrique(rub);

				fac.setNum(rs.getInt("FAC_NUM"));
				if ( pro == null)
					pro = lot.getLeProprietaire();
				PlanComptable pco = DAOFactory.getPlanComptableDAO().find(pro);
				BigDecimalCompta solde = DAOFactory.getLigneEcritureDAO().getSoldeCompte(pco.getNumPlanComptable(),LocalDate.now());
				solde = solde.subtract(fac.getMontant());
				solde=solde.multiply(new BigDecimalCompta(-1.0));
				// Same solde arithmetic; e.g. balance 100 and amount 200 gives 100 < 200 and the
				// text Solde insuffisant, yet the row stays selected below.
				if (solde.compareTo(fac.getMontant())>=0) {
					fac.setPayable("Payable");
				}else {
					fac.setPayable("Solde insuffisant");
				}
				fac.setSelected(true);
				fac.setDossier(rs.getString("FAC_DOSSIER"));
				if (fou.getTypePaiement().getNum()==2) fac.setNumCheque("Payée par virement");
				
				liste.add(fac);
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return liste;
	}

	/**
	 * Lists invoices in reddition, not archived, charged directly to this owner with no lot, dated
	 * on or before dateButoir and not yet present in T_LIGNEREDDITIONFACTUREPRO_RFP.
	 */
	public List<Facture> getListeObjValides(Proprietaire pro, LocalDate dateButoir) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<Facture> liste = new ArrayList<Facture>();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement(" SELECT FAC_NUM, FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, " + 
					" FAC_MONTANT, LOT_NUM, PRO_NUM, RUB_NUM," + 
					" PER_NUM, FAC_ENREDDITION, FAC_PAYEE, FAC_DOSSIER " + 
					" FROM T_FACTURE_FAC " + 
					" WHERE FAC_ENREDDITION = TRUE " + 
					" AND FAC_ARCHIVE = FALSE " + 
					" AND PRO_NUM = ?" +
					" AND FAC_DATE <= ? " +
					" AND FAC_NUM NOT IN (" +
					" SELECT FAC_NUM FROM T_LIGNEREDDITIONFACTUREPRO_RFP" +
					" ) " +
					" AND LOT_NUM IS NULL " +
					" ORDER BY FAC_DATE ");				
			pstmt.setInt(1, pro.getNum());
			pstmt.setDate(2, Date.valueOf(dateButoir));				
			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				Facture fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );

				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));

				// The WHERE clause ties every row to the given owner, so the argument is set as
				// owner; LOT_NUM is NULL on every row, so the lot lookup gets 0.
				fac.setProprietaire(pro);
				fac.setLot(lot);

				Fournisseur fou = DAOFactory.getFournisseurDAO().find(rs.getInt("PER_NUM")); 
				fac.setFournisseur(fou);

				Rubrique rub = DAOFactory.getRubriqueDAO().find(rs.getInt("RUB_NUM")); 

				fac.setRubrique(rub);

				fac.setNum(rs.getInt("FAC_NUM"));
				if ( pro == null)
					pro = lot.getLeProprietaire();
				PlanComptable pco = DAOFactory.getPlanComptableDAO().find(pro);
				BigDecimalCompta solde = DAOFactory.getLigneEcritureDAO().getSoldeCompte(pco.getNumPlanComptable(),LocalDate.now());
				// Here the balance is only negated, without subtracting the amount: an invoice is
				// selected when -balance >= amount, e.g. balance -300 and amount 200 gives 300 >=
				// 200, selected; balance -100 gives 100 < 200, not selected.
				solde=solde.multiply(new BigDecimalCompta(-1.0));
				fac.setSelected(solde.compareTo(fac.getMontant())>=0);
				if (fou.getTypePaiement().getNum()==2) fac.setNumCheque("Payée par virement");

				fac.setDossier(rs.getString("FAC_DOSSIER"));
				liste.add(fac);
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return liste;
	}

	/**
	 * Lot counterpart: invoices in reddition, not archived, charged to this lot, dated on or
	 * before dateButoir and absent from T_LIGNEREDDITIONFACTURELOT_RFL; no owner is set and no
	 * balance or selection is computed.
	 */
	public List<Facture> getListeObjValides(Lot lot, LocalDate dateButoir) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<Facture> liste = new ArrayList<Facture>();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement(" SELECT FAC_NUM, FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, " + 
					" FAC_MONTANT, LOT_NUM, PRO_NUM, RUB_NUM," + 
					" PER_NUM, FAC_ENREDDITION, FAC_PAYEE, FAC_DOSSIER " + 
					" FROM T_FACTURE_FAC " + 
					" WHERE FAC_ENREDDITION = TRUE " + 
					" AND FAC_ARCHIVE = FALSE " + 
					" AND LOT_NUM = ?" +
					" AND FAC_DATE <= ? " +
					" AND FAC_NUM NOT IN (" +
					" SELECT FAC_NUM FROM T_LIGNEREDDITIONFACTURELOT_RFL" +
					" ) " +
					" ORDER BY FAC_DATE ");				
			pstmt.setInt(1, lot.getNum());
			pstmt.setDate(2, Date.valueOf(dateButoir));				
			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				Facture fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );

				// The lot argument is reused for every row instead of being reloaded, since the
				// WHERE clause fixes LOT_NUM to its number.
				fac.setLot(lot);

				Fournisseur fou = DAOFactory.getFournisseurDAO().find(rs.getInt("PER_NUM")); 
				fac.setFournisseur(fou);

				Rubrique rub = DAOFactory.getRubriqueDAO().find(rs.getInt("RUB_NUM")); 

				fac.setRubrique(rub);

				fac.setNum(rs.getInt("FAC_NUM"));
				if (fou.getTypePaiement().getNum()==2) fac.setNumCheque("Payée par virement");

				fac.setDossier(rs.getString("FAC_DOSSIER"));
				liste.add(fac);
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return liste;
	}
	
	@Override
	public List<Facture> getListeObjBy(int num) {

		ConnexionH2 connexionH2 = new ConnexionH2();
		List<Facture> liste = new ArrayList<Facture>();
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement(" SELECT FAC_NUM, FAC_DATE, FAC_LIBELLE, FAC_NUMERO, FAC_APAYERAVANT, " + 
					" FAC_MONTANT, LOT_NUM, PRO_NUM, RUB_NUM," + 
					" PER_NUM, FAC_ENREDDITION, FAC_PAYEE, FAC_DOSSIER " + 
					" FROM T_FACTURE_FAC " + 
					" WHERE PER_NUM = ? " + 
					" AND FAC_ARCHIVE = FALSE " + 
					" ORDER BY FAC_DATE ");				
			pstmt.setInt(1, num);				
			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				Facture fac = new Facture();
				
				fac.setDate(  rs.getDate("FAC_DATE").toLocalDate() );
				fac.setaPayerAvant(  rs.getDate("FAC_APAYERAVANT").toLocalDate() );
				fac.setLibelle(  rs.getString("FAC_LIBELLE") );
				fac.setNumero(  rs.getString("FAC_NUMERO") );
				fac.setMontant(  new BigDecimalCompta( rs.getBigDecimal("FAC_MONTANT") ) );
				fac.setEnReddition(  rs.getBoolean("FAC_ENREDDITION") );
				fac.setPayee(  rs.getBoolean("FAC_PAYEE") );

				Proprietaire pro = DAOFactory.getProprietaireDAO().find(rs.getInt("PRO_NUM")) ; 
				Lot lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				
				fac.setProprietaire(pro);
				fac.setLot(lot);

				Fournisseur fou = DAOFactory.getFournisseurDAO().find(rs.getInt("PER_NUM")); 
				fac.setFournisseur(fou);

				Rubrique rub = DAOFactory.getRubriqueDAO().find(rs.getInt("RUB_NUM")); 

				fac.setRubrique(rub);

				fac.setNum(rs.getInt("FAC_NUM"));
				fac.setDossier(rs.getString("FAC_DOSSIER"));
				
				liste.add(fac);
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		return liste;
	}
	
	/**
	 * Tells whether invoice num already appears in a reddition line table, for either an owner or
	 * a lot.
	 */
	public Boolean estEnPrepaRedd(int num) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		int existe=-1;
		
		try {
			
			Connection connect = connexionH2.getConnection("Metier");

			// The two subqueries search the owner reddition lines table and the lot reddition
			// lines table; a match in either counts.
			PreparedStatement pstmt = connect.prepareStatement(" SELECT COUNT(*) AS Existe " + 
					" FROM T_FACTURE_FAC " + 
					" WHERE FAC_NUM = ? " + 
					" AND ( " + 
					" FAC_NUM IN " + 
					" ( " + 
					" SELECT FAC_NUM FROM T_LIGNEREDDITIONFACTUREPRO_RFP " + 
					" ) " + 
					" OR FAC_NUM IN " + 
					" ( " + 
					" SELECT FAC_NUM FROM T_LIGNEREDDITIONFACTURELOT_RFL " + 
					" ) " + 
					" ) ");				
			pstmt.setInt(1, num);				
			
			ResultSet rs = pstmt.executeQuery();  
			
			while (rs.next()) {
				
				// COUNT(*) yields exactly one row, so the loop runs once.
				existe = rs.getInt("Existe");
				
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
		
		// Only a count of 0 answers false, so an unknown number gives false; if the query fails,
		// existe stays -1 and the method answers true.
		if(existe==0) return false;
		
		return true;
	}
	
	
}
