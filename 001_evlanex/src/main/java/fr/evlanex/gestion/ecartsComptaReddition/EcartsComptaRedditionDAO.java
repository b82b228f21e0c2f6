/*
 * Finds active principal owners whose net of unvalidated reddition rows, grossed up for their
 * joint owners' share, differs from the balance of their 411200 account. For each owner it loads
 * the owner, looks up the account and reads its balance as of today with the sign reversed. It
 * then sums recettes minus dépenses over that owner's unvalidated rows and compares the two
 * amounts.
 */
package fr.evlanex.gestion.ecartsComptaReddition;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class EcartsComptaRedditionDAO {

    //comptabilité
    private PlanComptable pco; // pour trouver le plan comptable 411200

    public EcartsComptaRedditionDAO() {
    }

    public List<EcartsComptaReddition> getEcartsComptaRedd(){
        List<EcartsComptaReddition> listData = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            EcartsComptaReddition obj;
            Connection connect = connexionH2.getConnection("metier");
            // Only active persons with no PER_PERPRINCIPALE are taken as owners.
            String sql = " SELECT * "
                          +" FROM T_PROPRIETAIRE_PRO PRO "
                          +" INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
                          +" WHERE PER_PERPRINCIPALE IS NULL "
                          +" AND PER_ACTIF = TRUE ";

            PreparedStatement pstmt = connect.prepareStatement(sql);
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                // Starts at zero, so an owner with no unvalidated rows is compared as 0 against
                // the balance.
                BigDecimalCompta total = new BigDecimalCompta(0.0);
                Proprietaire myProprietaire = DAOFactory.getProprietaireDAO().find(result.getInt("PER_NUM"));
                obj = new EcartsComptaReddition();
                // The account is searched by general number 411200 and an auxiliary code made of
                // 0000 followed by the owner's code.
                pco = DAOFactory.getPlanComptableDAO().find("411200",
                        "0000" + myProprietaire.getCode());
                int num = pco.getNumPlanComptable();
                BigDecimalCompta soldeComptable = DAOFactory.getLigneEcritureDAO().getSoldeCompte(num, LocalDate.now())
                		.multiply(new BigDecimalCompta(-1.0));
                
                String sql1 = " SELECT PER_NUM, "
                        +" SUM(RED_MONTANTRECETTE) - "
                        +" SUM(RED_MONTANTDEPENSE) AS total "
                        +" FROM  T_REDDITION_RED "
                        +" WHERE RED_VALIDE = FALSE "
                        +" AND PER_NUM = ? "
                        +" GROUP BY PER_NUM "
                        +" ORDER BY PER_NUM ";

                PreparedStatement pstmt1 = connect.prepareStatement(sql1);
                pstmt1.setInt(1, myProprietaire.getNum());
                ResultSet result1 = pstmt1.executeQuery();

                while (result1.next()) { 
                     // The net is divided by 100 minus the joint owners' total percentage, at 6
                     // decimals rounded up, then multiplied by 100. A net of 600 with 40% held by
                     // joint owners gives 600 / 60 = 10.000000, then 1000.000000. A 100% total
                     // divides by zero, which ends in the catch block.
                     BigDecimalCompta pourIndiv = new BigDecimalCompta(100.0).subtract(DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(myProprietaire));
                     BigDecimal temp= result1.getBigDecimal("total").divide(pourIndiv, 6, RoundingMode.UP);
                     temp=temp.multiply(new BigDecimal(100));
                     total = new BigDecimalCompta(temp); 
                 }
                 result1.close();
                 pstmt1.close();
                 //on ne garde que les propriétaires présentant un écart
                 if (total.compareTo(soldeComptable) != 0) {
	                obj.setProprietaire(myProprietaire);
	                obj.setMontantRecetteDepense(total);
	                obj.setSoldeComptable(soldeComptable);
	                listData.add(obj);
	            }
            }
        } catch (Exception e) {
            // The rows found before the failure are still returned.
            ExceptionManager.showException(e);
            return listData;
        } finally {
            // Runs on both paths, closing the connection opened for the whole scan.
            connexionH2.closeConnection();
        }
        return listData;
    }
}
