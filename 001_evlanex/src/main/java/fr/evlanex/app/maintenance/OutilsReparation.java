/*
 * Repairs tenant accounts in the chart of accounts. For each tenant it looks up the 418000 account
 * under the tenant's code. When that account's label is not the tenant's "nom prenom" and its
 * number differs from the tenant's number, it finds other accounts with the same auxiliary number,
 * moves the entry lines onto them and deletes the account. All SQL runs on one H2 "Compta"
 * connection opened in try-with-resources, while the lookups go through DAOFactory.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class OutilsReparation {
	
	@SuppressWarnings("deprecation")
	public static void correctPlanComptablesLocataire() {
		try {
			ConnexionH2 connexionH2 = new ConnexionH2();
			try (Connection connect = connexionH2.getConnection("Compta")) {
			
			for(Locataire loc : DAOFactory.getLocataireDAO().getListeObj()) {

				PlanComptable pco = DAOFactory.getPlanComptableDAO().find("418000", loc.getCode());

				if (pco != null) {
					if (!pco.getLib().equals(loc.getNom()+" "+loc.getPrenom())) {
						// Each other account found repeats the move and the delete. After the
						// first pass no lines point to pco any more, so only the first account
						// found receives them.
						if (pco.getNumPlanComptable()!=loc.getNum()) {

							PreparedStatement pstmt = connect.prepareStatement("SELECT PCO_NUM,PCO_NUMCOMPTEGENERAL,PCO_NUMCOMPTEAUXILIAIRE,PCO_LIB FROM T_PLANCOMPTABLE_PCO WHERE PCO_NUMCOMPTEAUXILIAIRE=? AND PCO_NUM <>?");
							pstmt.setString(1, pco.getNumCompteAuxiliaire());
							pstmt.setInt(2, pco.getNumPlanComptable());
							ResultSet rs = pstmt.executeQuery();

							while(rs.next()){
								PlanComptable pco2 = new PlanComptable();
								pco2.setNumPlanComptable(rs.getInt("PCO_NUM"));
								pco2.setNumCompteGeneral(rs.getString("PCO_NUMCOMPTEGENERAL"));
								pco2.setNumCompteAuxiliaire(rs.getString("PCO_NUMCOMPTEAUXILIAIRE"));
								pco2.setLib(rs.getString("PCO_LIB"));


								PreparedStatement pstmt2 = connect.prepareStatement("UPDATE T_LIGNEECRITURE_LEC SET PCO_NUM=? WHERE PCO_NUM=?  ");
								pstmt2.setInt(1, pco2.getNumPlanComptable());
								pstmt2.setInt(2, pco.getNumPlanComptable());
								pstmt2.executeUpdate();
								pstmt2.close();


								pstmt2 = connect.prepareStatement("DELETE FROM T_PLANCOMPTABLE_PCO WHERE PCO_NUM=?  ");
								pstmt2.setInt(1, pco.getNumPlanComptable());
								pstmt2.executeUpdate();
								pstmt2.close();

							}
							rs.close();
							pstmt.close();
						}
					}
				}

			}
			}
		} catch (Exception e) {
			// Any exception stops the loop for the remaining tenants and is only printed.
			e.printStackTrace();
		}
	}

}
