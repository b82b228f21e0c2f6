/*
 * Reads and writes a saved account selection as a serialized file, and computes account balances
 * from the H2 accounting database. Both file methods use the same path under InitLogiciel.mainDir,
 * so a save is what the next load reads. The two balance methods each open a fresh connection, sum
 * debit and credit lines of entries dated on or before the given date, and return debit minus
 * credit, or null when nothing matches or the query fails.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.SerializationManager;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;

public class TableauHuissierDAO {

	/**
	 * Propagates read and class-loading errors to the caller instead of reporting them here.
	 */
	public SerializableListComptesTableauHuissier getListeObjSauve()
			throws IOException, ClassNotFoundException {
		return SerializationManager.deserialize(InitLogiciel.mainDir
				+ File.separator + "action" + File.separator
				+ "comptesTableauHuissier.evlanex",
				SerializableListComptesTableauHuissier.class);
	}

	public void sauveComptesTableauHuissier(
			SerializableListComptesTableauHuissier serLComptes) {
		SerializationManager.serialize(serLComptes, InitLogiciel.mainDir
				+ File.separator + "action" + File.separator
				+ "comptesTableauHuissier.evlanex");
	}

	/**
	 * Balance of one plan entry matched by its PCO_Num key; for example debits 1500 and credits
	 * 400 give 1100, and a credit balance comes out negative.
	 */
	public BigDecimalCompta getSoldeCompte(int numPlanComptable, LocalDate date) {
		// Stays null when no line matches or an exception occurs, so callers must check for null
		// before using the result.
		BigDecimalCompta solde = null;
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Compta");
			BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
			BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
			Statement statement = connect.createStatement(
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet result = statement
					.executeQuery("SELECT SUM(LEC.LEC_MontantDebit) AS SommeDebit,SUM(LEC.LEC_MontantCredit) AS SommeCredit "
							+ " FROM T_LigneEcriture_LEC LEC "
							+ " INNER JOIN T_Ecriture_ECR ECR ON ECR.ECR_Num = LEC.ECR_Num "
							+ " WHERE LEC.PCO_Num = "
							+ numPlanComptable + " AND ECR.ECR_DateEcriture <= '"+Date.valueOf(date)+"'");
			// An aggregate query returns one row even when no line matches, with both sums NULL;
			// that case leaves solde null rather than zero.
			if (result.next()) {
				BigDecimal sommeCreditBD = result.getBigDecimal("SommeCredit");
				BigDecimal sommeDebitBD = result.getBigDecimal("SommeDebit");
				if (sommeCreditBD != null || sommeDebitBD != null) {
					sommeCredit = new BigDecimalCompta(sommeCreditBD);
					sommeDebit = new BigDecimalCompta(sommeDebitBD);
					solde = sommeDebit.subtract(sommeCredit);
				}
			}
		} catch (Exception e) {
			// Errors are shown through ExceptionManager and not rethrown, so the method then
			// returns null.
			ExceptionManager.showException(e);
		} finally {
			// Closing in finally releases the connection on success and on failure alike.
			connexionH2.closeConnection();
		}
		return solde;
	}
	
	/**
	 * Matches lines through the plan table by the integer value of the general account number, so
	 * every plan entry sharing that number is summed together, whatever its PCO_Num.
	 */
	public BigDecimalCompta getSoldeCompteCentralisateur(PlanComptable compte, LocalDate date) {
		BigDecimalCompta solde = null;
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Compta");
			BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
			BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
			Statement statement = connect.createStatement(
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			ResultSet result = statement
					.executeQuery(" SELECT " + 
							"  SUM(LEC_MontantDebit) AS sommeDebit, " + 
							"  SUM(LEC_MontantCredit) AS sommeCredit " + 
							"  FROM T_LigneEcriture_LEC LEC " + 
							" INNER JOIN T_Ecriture_ECR ECR ON ECR.ECR_Num = LEC.ECR_Num " + 
							" INNER JOIN T_PlanComptable_PCO PCO ON PCO.PCO_Num = LEC.PCO_Num " + 
							" WHERE " + 
							"  CAST(PCO_NumCompteGeneral AS INT) = "
							+ compte.getNumCompteGeneral() + " AND ECR.ECR_dateecriture <= '"+Date.valueOf(date)+"'");
			if (result.next()) {
				BigDecimal sommeCreditBD = result.getBigDecimal("sommeCredit");
				BigDecimal sommeDebitBD = result.getBigDecimal("sommeDebit");
				if (sommeCreditBD != null || sommeDebitBD != null) {
					sommeCredit = new BigDecimalCompta(sommeCreditBD);
					sommeDebit = new BigDecimalCompta(sommeDebitBD);
					solde = sommeDebit.subtract(sommeCredit);
				}
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return solde;
	}
	

}
