/*
 * Reads and writes provision-charge matrix lines (LPR) for a charge regularisation (RDC) in the H2
 * database. It also builds unsaved LPR lines from paid receipt lines for a tenant and a period.
 * Each method that touches the database opens its own ConnexionH2, runs one prepared statement and
 * closes the connection in a finally block, so no state is shared between calls. Failures are
 * caught and passed to ExceptionManager.showException, and the method then still returns: the
 * input object for create and update, or whatever the list held when the error occurred.
 */
package fr.evlanex.gestion.matriceCharge;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeCharge;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class LigneMatriceProvisionChargeDAO implements DAO<LigneMatriceProvisionCharge> 
{
	
	/**
	 * Permet de créer une ligne de LPR en base
	 * @param lpr LPR à créer
	 * @return LPR créé
	 */
	@Override
	public LigneMatriceProvisionCharge create(LigneMatriceProvisionCharge lpr) 
	{
			ConnexionH2 connexionH2 = new ConnexionH2();

			try 
			{
				Connection connect = connexionH2.getConnection("metier");

				// The five values are bound in column order. LPR_NUM is not listed, so the
				// database assigns it, and the value is not read back into lpr.
				PreparedStatement pstmt = connect.prepareStatement
				( 
							" INSERT INTO T_LIGNEMATRICEPROVISIONCHARGE_LPR "
							+ " (  "
								+ " LPR_LIBELLE, "
								+ " LPR_MONTANT, "
								+ " LPR_SAISIEMANUELLE, "
								+ " RUb_NUM, "
								+ " RDC_NUM "
							+ " )"
							+ " VALUES"
							+ "( ?, ? ,?, ?, ? ) "
							
				);

				pstmt.setString(1, lpr.getLibelle());
				// getMontant must be non-null; otherwise the NullPointerException goes to the
				// catch block and no row is inserted.
				pstmt.setBigDecimal(2, lpr.getMontant().toBigDecimal());
				pstmt.setBoolean(3, lpr.isSaisieManuelle());
				// The rubrique is optional; a line without one gets a SQL NULL in RUB_NUM.
				if (lpr.getRubrique() == null)
				{
					pstmt.setNull(4, 0);
				}
				else
					pstmt.setInt(4, lpr.getRubrique().getNumProp());
				// The regularisation is required, and its number links the row to the RDC so that
				// getListeLPRByReg and deleteListeLignesBy can find it.
				pstmt.setInt(5, lpr.getRegularisationDeCharge().getNum());

				// Execution de la requete
				pstmt.executeUpdate();	
			} 
			catch (Exception e) 
			{
				
				ExceptionManager.showException(e);
			}
		
			finally	
			{
				connexionH2.closeConnection();
			}
			
			// The same object is returned whether or not the insert succeeded.
			return lpr;
	}

	/**
	 * Permet de mettre à jour une ligne de LPR en base
	 * @param lpr LPR à modifier
	 * @return LPR modifié
	 */
	@Override
	public LigneMatriceProvisionCharge update(LigneMatriceProvisionCharge lpr)
	{
		ConnexionH2 connexionH2 = new ConnexionH2();
		try 
		{
			Connection connect = connexionH2.getConnection("Metier");
			// Only the amount changes; the label, manual flag, rubrique and RDC keep their stored
			// values. A num that matches no row updates nothing and raises no error.
			PreparedStatement pstmt = connect.prepareStatement
			( 
					" UPDATE T_LIGNEMATRICEPROVISIONCHARGE_LPR "
					+ " SET LPR_MONTANT = ? "
					+ " WHERE LPR_NUM = ? "
			);
	
			pstmt.setBigDecimal(1, lpr.getMontant().toBigDecimal());
			pstmt.setInt(2, lpr.getNum());
			// Execution de la requete
			pstmt.executeUpdate();
		} 
		catch (Exception e)
		{
			
			ExceptionManager.showException(e);
		}
		finally
		{
			connexionH2.closeConnection();
		}
		return lpr;
	}

	
	/**
	 * Permet de supprimer une ligne de LPR en base
	 * @param lpr LPR à supprimer
	 */
	@Override
	public void delete(LigneMatriceProvisionCharge lpr)
	{
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection("Metier");

			PreparedStatement pstmt = connect.prepareStatement
			( 
						" DELETE FROM T_LIGNEMATRICEPROVISIONCHARGE_LPR "
						+ " WHERE LPR_NUM = ?"
			);

			// Only the single row keyed by the line's num is removed.
			pstmt.setInt(1, lpr.getNum());

			// Execution de la requete
			pstmt.executeUpdate();	
		} 
		catch (Exception e) 
		{
			
			ExceptionManager.showException(e);
		}
	
		finally	
		{
			connexionH2.closeConnection();
		}
	}
	
	
	
	/**
	 * Permet de supprimer une liste de ligne de LPR à partir d'une RDC
	 * @param rdc RDC d'où la liste va être supprimé
	 */
	public void  deleteListeLignesBy(RegularisationDeCharge rdc)
	{
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Metier");
	
			// Removes every line attached to the RDC in one statement; an RDC with no lines is not
			// an error.
			PreparedStatement pstmt = connect.prepareStatement
			( 
					" DELETE FROM T_LIGNEMATRICEPROVISIONCHARGE_LPR "
					+ " WHERE RDC_NUM = ? "
			);
	
			pstmt.setInt(1, rdc.getNum());
			// Execution de la requete
			pstmt.executeUpdate();	
		} 
		catch (Exception e) 
		{
				
				ExceptionManager.showException(e);
		}
			
		finally	
		{
				connexionH2.closeConnection();
		}
	}

	/**
	 * Permet de récupérer une liste de ligne LPR en base
	 * @return liste de LPR
	 */
	@Override
	public List<LigneMatriceProvisionCharge> getListeObj()
	{
		
		List<LigneMatriceProvisionCharge> liste = new ArrayList<>();
		
		ConnexionH2 connexionH2 = new ConnexionH2();

		try 
		{
			Connection connect = connexionH2.getConnection("Metier");

			// Loads the lines of every RDC, ordered by LPR_NUM.
			PreparedStatement pstmt = connect.prepareStatement
			( 
					" SELECT LPR_NUM, LPR_LIBELLE, LPR_MONTANT, LPR_SAISIEMANUELLE, RDC_NUM, RUB_NUM "
					+ " FROM T_LIGNEMATRICEPROVISIONCHARGE_LPR "
					+ " ORDER BY LPR_NUM "
			);
			
			ResultSet result = pstmt.executeQuery();
		
			
			while(result.next())
			{
				int lprNum = result.getInt("LPR_NUM");
				// getInt returns 0 for a NULL column, so a line without a rubrique still gets a
				// Rubrique whose number is 0.
				int rubNum = result.getInt("RUB_NUM");
				int rdcNum = result.getInt("RDC_NUM");
				
				
				String lprLibelle = result.getString("LPR_LIBELLE");
				BigDecimalCompta lprMontant = new BigDecimalCompta(result.getBigDecimal("LPR_MONTANT"));
				
				Boolean manuelle = result.getBoolean("LPR_SAISIEMANUELLE");
				
				
				// The RDC and the Rubrique are shells that carry only their number; no other field
				// is loaded.
				RegularisationDeCharge rdc = new RegularisationDeCharge();
				rdc.setNum(rdcNum);
				
				Rubrique rub = new Rubrique();
				rub.setNumProp(rubNum);
			
				LigneMatriceProvisionCharge lpr = new LigneMatriceProvisionCharge();
				lpr.setNum(lprNum);
				lpr.setLibelle(lprLibelle);
				lpr.setMontant(lprMontant);
				lpr.setRegularisationDeCharge(rdc);
				lpr.setRubrique(rub);
				lpr.setSaisieManuelle(manuelle);
				
				liste.add(lpr);
			}	
		} 
		catch (Exception e) 
		{
			
			ExceptionManager.showException(e);
		} 
		finally 
		{
			connexionH2.closeConnection();
		}

		// On error the list holds the rows read before the failure.
		return liste;
	}
	
	
	
	/**
	 * Permet de récupérer une liste de ligne LPR à partir d'une RDC
	 * @param rdc RDC d'où vient la liste de LPR
	 * @return liste de LPR
	 */
	public List<LigneMatriceProvisionCharge> getListeLPRByReg(RegularisationDeCharge rdc)
	{
	
			List<LigneMatriceProvisionCharge> liste = new ArrayList<>();
			ConnexionH2 connexionH2 = new ConnexionH2();
	
			try 
			{
				Connection connect = connexionH2.getConnection("Metier");
	
				// The LEFT JOIN keeps lines that have no rubrique.
				PreparedStatement pstmt = connect.prepareStatement
				( 

						" SELECT LPR_NUM, LPR_LIBELLE, LPR_MONTANT, LPR_SAISIEMANUELLE, RDC_NUM, RUB.RUB_NUM, RUB_LIB "
						+ " FROM T_LIGNEMATRICEPROVISIONCHARGE_LPR LPR "
						+ " LEFT JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LPR.RUB_NUM "
						+ " WHERE RDC_NUM = ? "
						+ " ORDER BY LPR_NUM "

				);
				
				pstmt.setInt(1, rdc.getNum());
				ResultSet result = pstmt.executeQuery();
			
				
				
				while(result.next())
				{
					int lmcNum = result.getInt("LPR_NUM");
					int rubNum = result.getInt("RUB_NUM");
					int rdcNum = result.getInt("RDC_NUM");
					
					
					BigDecimalCompta lmcMontant = new BigDecimalCompta(result.getBigDecimal("LPR_MONTANT"));
					String rubLib = result.getString("RUB_LIB");
					
					RegularisationDeCharge regularisationDeCharge = new RegularisationDeCharge();
					regularisationDeCharge.setNum(rdcNum);
					
					LigneMatriceProvisionCharge lpr = new LigneMatriceProvisionCharge();
					lpr.setNum(lmcNum);
					lpr.setLibelle(result.getString("LPR_LIBELLE"));
					lpr.setMontant(lmcMontant);
					lpr.setSaisieManuelle(result.getBoolean("LPR_SAISIEMANUELLE"));
					// The line is linked to the rdc argument itself, so callers get back the
					// object they passed in.
					lpr.setRegularisationDeCharge(rdc);
					
					// A NULL RUB_NUM reads as 0, and such a line keeps no Rubrique. For every
					// other line the full Rubrique is fetched through the rubrique DAO, which
					// costs one extra query per line.
					if (result.getInt("RUB_NUM") != 0)
					{
						Rubrique rub = DAOFactory.getRubriqueDAO().find(rubNum);
						lpr.setRubrique(rub);
					}
					liste.add(lpr);
				}	
			} 
			catch (Exception e) 
			{
				
				ExceptionManager.showException(e);
			} 
			finally 
			{
				connexionH2.closeConnection();
			}
	
			return liste;
	}
	
	
	/**
	 * Permet de récupérer une liste de ligne LPR en base à partir d'une RDC
	 * @param rdc RDC d'où la liste vient
	 * @param listeRub rubriques à retenir
	 * @return liste de LPR à partir d'une RDC
	 */
	public List<LigneMatriceProvisionCharge> getListeObjByLoc(RegularisationDeCharge rdc, List<Rubrique> listeRub)
	{
			ConnexionH2 connexionH2 = new ConnexionH2();
			List<LigneMatriceProvisionCharge> liste = new ArrayList<>();
			// Builds the IN list from the rubrique numbers. For rubriques 3 and 7 the loop yields
			// "3,7," and the substring removes the trailing comma to give "3,7".
			String restriRub = "";
			if (listeRub.size() != 0)
			{
				for (Rubrique rub : listeRub) 
				{
				   restriRub = restriRub + rub.getNumProp()+","; 
				}
				restriRub = restriRub.substring(0, restriRub.length()-1);
			}
	
			
			
			
			try
			{
				Connection connect = connexionH2.getConnection("metier");
				
				// Sums the receipt-line amounts per rubrique. Only settled receipts (QUI_ESTREGLEE
				// non-zero) of the tenant that lie wholly within the RDC period count, and only
				// rubriques flagged 'Q' that appear in the given list.
				PreparedStatement pstmt = connect.prepareStatement
				(
					" SELECT RUB.RUB_LIB AS RUB_LIB, SUM(LQU_MONTANT) AS MONTANT, RUB.RUB_NUM, RUB.RUB_TYPE " 
							+ " FROM T_LIGNEQUITTANCE_LQU LQU " 
							+ " INNER JOIN " 
							+ " T_QUITTANCE_QUI QUI ON LQU.QUI_NUM = QUI.QUI_NUM " 
							+ " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
							+ " WHERE QUI.PER_NUM = ? "
							+ " AND RUB.RUB_QUITTANCEOUREDDITION = 'Q' "
							+ " AND QUI.QUI_DATEDEBUT >= ? " + " AND QUI.QUI_DATEFIN <= ? "
							+ " AND LQU.RUB_NUM IN (" +  restriRub + ") " 
							+ " AND QUI_ESTREGLEE <> 0 " 
							+ " GROUP BY RUB_LIB, RUB.RUB_NUM, RUB.RUB_TYPE " 
							+ " ORDER BY RUB_LIB "
				);
							
				// Without a tenant or either period bound, the query is never run and an empty
				// list is returned.
				if (rdc.getLocataire() != null && rdc.getPeriodeDebut() != null && rdc.getPeriodeFin() != null) 
				{
					pstmt.setInt(1, rdc.getLocataire().getNum());
					pstmt.setDate(2, Date.valueOf(rdc.getPeriodeDebut()));
					pstmt.setDate(3, Date.valueOf(rdc.getPeriodeFin()));
					
					ResultSet result = pstmt.executeQuery();
					while (result.next()) 
					{
						String lprLib =  result.getString("RUB_LIB");
						String lprType = result.getString("RUB_TYPE");
						BigDecimalCompta lmcMontant = new BigDecimalCompta(result.getBigDecimal("MONTANT"));
						int rubNum = result.getInt("RUB_NUM");
						
						Rubrique rub = new Rubrique();
						rub.setNumProp(rubNum);
						
						// These lines are not stored. They carry the rubrique label, the summed
						// amount, the rubrique type and a Rubrique shell; num, RDC and the manual
						// flag are not set.
						LigneMatriceProvisionCharge lpr = new LigneMatriceProvisionCharge();
						lpr.setLibelle(lprLib);
						lpr.setMontant(lmcMontant);
						lpr.setTypeRubrique(lprType);
						lpr.setRubrique(rub);
						liste.add(lpr);
						
					}
				}
				
			}
			catch (Exception e)
			{
				ExceptionManager.showException(e);
			}
			finally
			{
				connexionH2.closeConnection();
			}
			return liste;
	}
	
	
	/**
	 * Récupération de la liste de LPR par lot pour le PDF
	 * @param loc Locataire des quittances
	 * @param num Numéro de la rubrique
	 * @param debut Date de début de la quittance
	 * @param fin Date de fin de la quittance
	 * @return liste LPR 
	 */
	public List<LigneMatriceProvisionCharge> listeObjPDF(Locataire loc, int num, LocalDate debut, LocalDate fin)
	{
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<LigneMatriceProvisionCharge> liste = new ArrayList<>();

		try 
		{
			Connection connect = connexionH2.getConnection("metier");
			
			
			// Uses the same filters as getListeObjByLoc, but for a single rubrique and without
			// grouping. Each settled receipt line therefore gives its own row, together with its
			// receipt dates.
			PreparedStatement pstmt = connect.prepareStatement
			(
					" SELECT RUB.RUB_LIB AS RUB_LIB, LQU_MONTANT AS MONTANT, RUB.RUB_NUM, RUB.RUB_TYPE, "
							+ " QUI.QUI_DATEDEBUT, QUI.QUI_DATEFIN "
							+ " FROM T_LIGNEQUITTANCE_LQU LQU "
							+ " INNER JOIN "
							+ " T_QUITTANCE_QUI QUI ON LQU.QUI_NUM = QUI.QUI_NUM "
							+ " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
							+ " WHERE QUI.PER_NUM = ? "
							+ " AND RUB.RUB_QUITTANCEOUREDDITION = 'Q' "
							+ " AND QUI.QUI_DATEDEBUT >= ? " + " AND QUI.QUI_DATEFIN <= ? "
							+ " AND QUI_ESTREGLEE <> 0 " + " AND RUB.RUB_NUM = ?"
							+ " ORDER BY RUB_LIB "
			);
		
			
		

			// If the tenant or either date is null, the query is never run and an empty list is
			// returned.
			if (loc != null && debut != null && fin != null)
			{
				
				pstmt.setInt(1, loc.getNum());
				pstmt.setDate(2, Date.valueOf(debut));
				pstmt.setDate(3, Date.valueOf(fin));
				pstmt.setInt(4, num);
				
			

				ResultSet result = pstmt.executeQuery();
				while (result.next())
				{
					String lprLib = result.getString("RUB_LIB");
					String lprType = result.getString("RUB_TYPE");
					BigDecimalCompta lmcMontant = new BigDecimalCompta(result.getBigDecimal("MONTANT"));

					int rubNum = result.getInt("RUB_NUM");
					Rubrique rub = new Rubrique();
					rub.setNumProp(rubNum);
					// The PDF label is the rubrique label, four spaces, then the receipt start and
					// end dates joined by " au ", each formatted by UtilForm.
					String date = lprLib + "    " +  UtilForm.convertDateToStringStandartFormat(result.getDate("QUI_DATEDEBUT")) + " au " +  UtilForm.convertDateToStringStandartFormat(result.getDate("QUI_DATEFIN"));
					LigneMatriceProvisionCharge lpr = new LigneMatriceProvisionCharge();
					lpr.setLibelle(date);
					lpr.setMontant(lmcMontant);
					lpr.setTypeRubrique(lprType);
					lpr.setRubrique(rub);
					liste.add(lpr);
				}
			}
		} 
		catch (Exception e)
		{
			ExceptionManager.showException(e);
		}
		finally
		{
			connexionH2.closeConnection();
		}
		return liste;
	}
	
	@Override
	public List<MyIdentifiant> getListe() 
	{
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}
	
	@Override
	public List<MyIdentifiant> getListeBy(int num)
	{
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}


	@Override
	public LigneMatriceProvisionCharge find(int num) 
	{
		return null;
	}

	@Override
	public List<LigneMatriceProvisionCharge> getListeObjBy(int num) 
	{
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public LigneMatriceProvisionCharge find(String code)
	{
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

}
