/*
 * Reads and writes bank reconciliations in table T_RAPPROCHEMENTBANCAIRE_RAB of the H2 "compta"
 * database through plain JDBC. Each method opens its own ConnexionH2 and closes it in a finally
 * block. Exceptions are shown through ExceptionManager and not rethrown, so callers get a fallback
 * value instead: the object unchanged, a partial or empty list, UtilForm.DATEMIN, or null. Reads
 * join T_PLANCOMPTABLE_PCO so each result carries a partly filled PlanComptable. Several interface
 * methods, including update, return null without querying.
 */
package fr.evlanex.gestion.rapprochementBancaire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class RapprochementBancaireDAO implements DAO<RapprochementBancaire> {

	//
	// CRUD
	//
	
	@Override
	public RapprochementBancaire create(RapprochementBancaire obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();     
		
		try {
            Connection connect = connexionH2.getConnection("compta");

            // RETURN_GENERATED_KEYS lets the RAB_NUM assigned by the database be read back after
            // the insert.
            PreparedStatement pstmt = connect.prepareStatement(
        		 " INSERT INTO T_RAPPROCHEMENTBANCAIRE_RAB (" 
        		 +	 " RAB_DATEDEBUT, RAB_DATEFIN, RAB_DATEVALIDATION, RAB_COMMENTAIRE, PCO_NUM "
        		 +   " ) " 
        		 +   " VALUES (?, ?, ?, ?, ?) ",
        		 Statement.RETURN_GENERATED_KEYS);
           
            // Date.valueOf throws on a null LocalDate, so all three dates are required; the error
            // is caught below and obj comes back without a number.
            pstmt.setDate(1, Date.valueOf(obj.getDateDebut()));
            pstmt.setDate(2, Date.valueOf(obj.getDateFin()));
            pstmt.setDate(3, Date.valueOf(obj.getDateValidation()));
            pstmt.setString(4, obj.getCommentaire());
            // Only the account's numeric key is stored; the account object must be non-null.
            pstmt.setInt(5, obj.getPlanComptable().getNumPlanComptable());
            
            pstmt.executeUpdate();
           
          //Recuperation de la cle generee par la base et attribuee a obj
			ResultSet result = pstmt.getGeneratedKeys();
			// num is set only when a key is returned; otherwise obj keeps its previous number, 0
			// for a new instance.
			if (result.next())
				obj.setNum(result.getInt(1));
			
        } catch (Exception e) { 
        	// The failure is displayed and swallowed; obj is still returned to the caller.
        	ExceptionManager.showException(e);
        } 
        finally {
            connexionH2.closeConnection();  
        }
        return obj;
	}

	@Override
	public RapprochementBancaire update(RapprochementBancaire obj) {
		// Returns null and leaves the database untouched.
		return null;
	}

	/**
	 * les rapprochements ne peuvent pas etre supprimés
	 */
	@Override
	public void delete(RapprochementBancaire obj) {
		
	}
	
	//
	// METHODES SPECIALISEES
	//
	
	@Override
	public List<RapprochementBancaire> getListeObj() {
    	ConnexionH2 connexionH2 = new ConnexionH2();
    	List<RapprochementBancaire> liste = new ArrayList<>();
	    	
    	try {
    		Connection connect = connexionH2.getConnection("compta");

    		// Newest first by RAB_NUM; the inner join drops reconciliations whose PCO_NUM has no
    		// matching account row.
    		PreparedStatement pstmt = connect.prepareStatement(
        		 " SELECT RAB_NUM, PCO.PCO_NUM, PCO_LIB, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, "
        		 + " RAB_DATEDEBUT, RAB_DATEFIN, RAB_DATEVALIDATION, RAB_COMMENTAIRE "
        		 + " FROM T_RAPPROCHEMENTBANCAIRE_RAB RAB "
        		 + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON RAB.PCO_NUM = PCO.PCO_NUM "
        		 + " ORDER BY RAB_NUM DESC "
        		 );
        		  
    		ResultSet rs = pstmt.executeQuery();
    		while(rs.next()) {
    			RapprochementBancaire obj = new RapprochementBancaire();

    			obj.setNum(rs.getInt("RAB_NUM"));
    			// A NULL date column makes getDate return null and toLocalDate throw; the loop
    			// stops and only rows read so far are returned.
    			obj.setDateDebut(rs.getDate("RAB_DATEDEBUT").toLocalDate());
    			obj.setDateFin(rs.getDate("RAB_DATEFIN").toLocalDate());
    			obj.setDateValidation(rs.getDate("RAB_DATEVALIDATION").toLocalDate());
    			obj.setCommentaire(rs.getString("RAB_COMMENTAIRE"));
    			
    			//remplissage des classes filles
	    		PlanComptable pco = new PlanComptable();
	    		// Only these four account fields are rebuilt from the join; the other
	    		// PlanComptable fields stay at their defaults.
	    		pco.setNumPlanComptable(rs.getInt("PCO_NUM"));
	    		pco.setNumCompteGeneral(rs.getString("PCO_NUMCOMPTEGENERAL"));
	    		pco.setNumCompteAuxiliaire(rs.getString("PCO_NUMCOMPTEAUXILIAIRE"));
	    		pco.setLib(rs.getString("PCO_LIB"));
	    		obj.setPlanComptable(pco);
	    		
    			liste.add(obj);
    		}

    	} 
    	catch (Exception e) {
    		ExceptionManager.showException(e);
    		
    	} 
    	finally {
    		connexionH2.closeConnection();
    	}

    	return liste;
    }
	
	/**
	 * Permet de recuperer la derniere date de rapprochement
	 * @param in  id des compte generaux cumules dans une String
	 * @return 	  LocalDate correspondante
	 */
	public LocalDate getLastDate(String in){
		ConnexionH2 connexionH2 = new ConnexionH2();
    	// Fallback returned when no reconciliation matches or the query fails.
    	LocalDate date = UtilForm.DATEMIN;
    	
    	try {
    		Connection connect = connexionH2.getConnection("compta");
    		
    		// in is inserted directly into the SQL text and must be a comma-separated list of
    		// PCO_NUM values, e.g. "3, 7".
    		PreparedStatement pstmt = connect.prepareStatement(
	       		 " SELECT MAX(RAB_DATEVALIDATION) AS DATERAPPRO "
	       		 + " FROM T_RAPPROCHEMENTBANCAIRE_RAB "
	       		 + " WHERE PCO_NUM IN ( "+in+" ) "
       		);
    		ResultSet rs = pstmt.executeQuery();
    		// MAX over no matching rows still yields one row whose value is NULL, hence the null
    		// check before conversion.
    		if (rs.next() && rs.getDate("DATERAPPRO") != null){
    			date = rs.getDate("DATERAPPRO").toLocalDate();
    		}

    	} 
    	catch (Exception e) {
    		ExceptionManager.showException(e);
    		
    	} 
    	finally {
    		connexionH2.closeConnection();
    	}

    	return date;
	}
	
	//
	//OVERRIDE
	//
	
	@Override
	public RapprochementBancaire find(int num) {
		ConnexionH2 connexionH2 = new ConnexionH2();
    	// Stays null when no row has this number or the query fails, so callers must test for
    	// null.
    	RapprochementBancaire obj = null;
    	
    	try {
    		Connection connect = connexionH2.getConnection("compta");

    		PreparedStatement pstmt = connect.prepareStatement(
        		 " SELECT RAB_NUM, PCO.PCO_NUM, PCO_LIB, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, "
        		 + " RAB_DATEDEBUT, RAB_DATEFIN, RAB_DATEVALIDATION, RAB_COMMENTAIRE "
        		 + " FROM T_RAPPROCHEMENTBANCAIRE_RAB RAB "
        		 + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON RAB.PCO_NUM = PCO.PCO_NUM "
        		 + " WHERE RAB_NUM = ? "
        		 );
    		pstmt.setInt(1, num);
    		
    		ResultSet rs = pstmt.executeQuery();
    		if(rs.next()) {
    			obj = new RapprochementBancaire();
    			
    			obj.setNum(rs.getInt("RAB_NUM"));
    			obj.setDateDebut(rs.getDate("RAB_DATEDEBUT").toLocalDate());
    			obj.setDateFin(rs.getDate("RAB_DATEFIN").toLocalDate());
    			obj.setDateValidation(rs.getDate("RAB_DATEVALIDATION").toLocalDate());
    			obj.setCommentaire(rs.getString("RAB_COMMENTAIRE"));
    			
    			//remplissage des classes filles
	    		PlanComptable pco = new PlanComptable();
	    		pco.setNumPlanComptable(rs.getInt("PCO_NUM"));
	    		pco.setNumCompteGeneral(rs.getString("PCO_NUMCOMPTEGENERAL"));
	    		pco.setNumCompteAuxiliaire(rs.getString("PCO_NUMCOMPTEAUXILIAIRE"));
	    		pco.setLib(rs.getString("PCO_LIB"));
	    		obj.setPlanComptable(pco);
	    	} 
    	}
    	catch (Exception e) {
    		ExceptionManager.showException(e);
    	} 
    	finally {
    		connexionH2.closeConnection();
    	}

    	return obj;
	}

	@Override
	public List<MyIdentifiant> getListe() {
		// These list and lookup variants return null without querying; callers must check before
		// use.
		return null;
	}

	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		return null;
	}

	@Override
	public List<RapprochementBancaire> getListeObjBy(int num) {
		return null;
	}

	@Override
	public RapprochementBancaire find(String code) {
		return null;
	}

}
