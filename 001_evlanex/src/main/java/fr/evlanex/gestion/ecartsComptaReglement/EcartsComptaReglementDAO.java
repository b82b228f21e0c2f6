/*
 * Finds tenants whose accounting balance does not match what they were billed minus what they
 * paid. Two grouped queries, both ordered by PER_NUM, give per tenant the billed total of started
 * quittances and the paid total, and they are walked side by side. For each tenant, the
 * centralising account balance less trop-perçu is compared with billed minus paid. Only mismatches
 * become rows.
 */
package fr.evlanex.gestion.ecartsComptaReglement;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

public class EcartsComptaReglementDAO {

    //comptabilité
    private ObservableList<LigneEcritureDetaillee> listeLignesEcriture; //pour stocker les lignes d'un plan comptable
    private PlanComptable pco; // compte centralisateur du locataire
    private PlanComptable pcoTP; // compte des trop perçus locataires


    public EcartsComptaReglementDAO() {
    }

    public List<EcartsComptaReglement> getEcartsComptaReg(){
        // vérifie que la somme des règlements des locataires du
        // journal correspond
        // à la somme des échéances des quittances dont l'échéance
        // est inférieure ou égale à la date du jour.

        List<EcartsComptaReglement> listData = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            EcartsComptaReglement obj;
            // The sign comes from the second character of RUB_TYPE: lines of 700 marked '+' and 50
            // marked '-' give 650, and lines with any other character count as zero.
            String sql1 =
                        " SELECT PER_NUM, "
                        +" SUM(CASE SUBSTR(RUB_TYPE, 2, 1) "
                        +"        WHEN '+' THEN LQU_MONTANT "
                        +"        ELSE 0 "
                        +"     END) - "
                        +" SUM(CASE SUBSTR(RUB_TYPE, 2, 1) "
                        +"        WHEN '-' THEN LQU_MONTANT "
                        +"        ELSE 0 "
                        +"     END) AS EcartsLQU "
                        +" FROM T_LIGNEQUITTANCE_LQU LQU "
                        +" INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM "
                        +" INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM "
                        +" WHERE QUI_DATEDEBUT <= NOW() " //on ne regarde que les quittances de locataire dont l'échéance est arrivée
                        +" GROUP BY PER_NUM "
                        +" ORDER BY PER_NUM ";

            PreparedStatement pstmtLQU = connect.prepareStatement(sql1);

            // With no date filter and a LEFT JOIN, every quittance line the first query reads is
            // kept here, even unpaid ones. Unpaid lines add 0 on the '+' side and are ignored by
            // SUM on the '-' side.
            String sql2 =
                        " SELECT PER_NUM, "
                        +" SUM(CASE SUBSTR(RUB_TYPE, 2, 1) "
                        +"        WHEN '+' THEN CASE WHEN LRE_MONTANTPAYE IS NULL THEN 0 "
                        +" 								 ELSE LRE_MONTANTPAYE "
						+"                END "
                        +"        ELSE 0 "
                        +"     END) - "
                        +" SUM(CASE SUBSTR(RUB_TYPE, 2, 1) "
                        +"        WHEN '-' THEN LRE_MONTANTPAYE "
                        +"        ELSE 0 "
                        +"     END) AS EcartsLRE "
                        +" FROM T_LIGNEQUITTANCE_LQU LQU "
                        +" LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LQU.LQU_NUM = LRE.LQU_NUM "
                        +" INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM "
                        +" INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM "
                        +" GROUP BY PER_NUM "
                        +" ORDER BY PER_NUM ";

            PreparedStatement pstmtLRE = connect.prepareStatement(sql2);
            ResultSet rsLQU = pstmtLQU.executeQuery();
            ResultSet rsLRE = pstmtLRE.executeQuery();
            // Both results are ordered by PER_NUM; the second is advanced to the tenant of the
            // first. The loop ends as soon as either runs out, and the tenant is taken from the first query.
            while(rsLQU.next() && avancerA(rsLRE, rsLQU.getInt("PER_NUM"))){
                // The tenant is loaded from the first query's PER_NUM, which the second query's
                // cursor has been matched to.
                Locataire myLocataire = DAOFactory.getLocataireDAO().find(rsLQU.getInt("PER_NUM"));
                // The centralising account is the favourite account of its category, found by that
                // account's general number together with the tenant's code.
                pco = DAOFactory.getPlanComptableDAO().find(DAOFactory
                		.getCategorieCompteDAO()
                		.findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE)
                		.getNumCompteGeneral(), myLocataire.getCode());
                int num = pco.getNumPlanComptable();
                // The trop-perçu account is the favourite of its category, found by its plan
                // number alone, so the same lookup runs for every tenant.
                pcoTP = DAOFactory.getPlanComptableDAO().find(DAOFactory
                		.getCategorieCompteDAO()
                		.findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE)
                		.getNumPlanComptable());

                // Tomorrow's date is passed here, while the balance below uses today's.
                BigDecimalCompta troppercuLoc = DAOFactory
                		.getLigneEcritureDAO()
                		.getTropPercuLocataire(pcoTP, myLocataire, LocalDate.now().plusDays(1L));

                BigDecimalCompta soldeComptable = DAOFactory
                		.getLigneEcritureDAO()
                		.getSoldeCompte(num, LocalDate.now())
                		.subtract(troppercuLoc);

                // A row is kept only when the balance differs from billed minus paid: billed 650
                // and paid 500 expect 150, so a balance of 150 gives no row.
                if(soldeComptable.compareTo(new BigDecimalCompta(rsLQU
                        .getBigDecimal("EcartsLQU"))
                        .subtract(new BigDecimalCompta(rsLRE
                                .getBigDecimal("EcartsLRE")))) != 0){
                    obj = new EcartsComptaReglement();
                    // The balance is stored with its sign reversed, while the comparison above
                    // used it unchanged.
                    BigDecimalCompta temp = soldeComptable.multiply(new BigDecimalCompta(-1.0));
                    obj.setSoldeComptable(temp);
                    obj.setLocataire(myLocataire);
                    obj.setTotalQuittance(new BigDecimalCompta(rsLQU
                            .getBigDecimal("EcartsLQU")));
                    obj.setReglementLoc(new BigDecimalCompta(rsLRE
                            .getBigDecimal("EcartsLRE")));                
                    listData.add(obj);
                }
            }
        } catch (Exception e) {
            // Rows gathered before the failure are still returned.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listData;
    }

    /**
     * Moves the cursor forward until a row has the given PER_NUM, skipping the rows before it.
     * With rows 3, 5 and 8 and a target of 4, it reads all three rows and returns false, leaving
     * the cursor past the end, so the caller's loop stops there.
     */
    private static boolean avancerA(ResultSet rs, int perNum) throws SQLException {
        while (rs.next()) {
            if (rs.getInt("PER_NUM") == perNum) {
                return true;
            }
        }
        return false;
    }
}
