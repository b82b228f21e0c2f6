package fr.evlanex.gestion.categorieCompte;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Only update and getListeObj touch the database. The other interface methods return null or do
 * nothing.
 */
public class LiaisonCategorieCompteDAO implements DAO<LiaisonCategorieCompte> {

    @Override
    public LiaisonCategorieCompte create(LiaisonCategorieCompte obj) {
        return null;
    }

    @Override
    public LiaisonCategorieCompte find(String code) {
        return null;
    }

    @Override
    public LiaisonCategorieCompte find(int num) {
        return null;
    }

    /**
     * Keyed on the category: its favourite link is pointed at the given account, and when the
     * category has no favourite yet a link is inserted with obj's favori flag. An account that does
     * not exist breaks the foreign key: the error then reaches the caller as an unchecked
     * exception, so that the form can mark the field.
     */
    @Override
    public LiaisonCategorieCompte update(LiaisonCategorieCompte obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");
            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LIAISONCATEGORIECOMPTE_LCC SET "
                    + " PCO_NUM = ? " // 1
                    + " WHERE CCO_NUM = ? " // 2
                    + " AND LCC_FAVORI IS TRUE ");
            pstmt.setInt(1, obj.getLePlanComptable().getNumPlanComptable());
            pstmt.setInt(2, obj.getLaCategorieCompte().getNum());
            if (pstmt.executeUpdate() < 1) {
                PreparedStatement pstmt2 = connect.prepareStatement(
                        " INSERT INTO T_LIAISONCATEGORIECOMPTE_LCC ( CCO_NUM, PCO_NUM, LCC_FAVORI ) "
                        + " VALUES (?,?,?) ");
                pstmt2.setInt(1, obj.getLaCategorieCompte().getNum());
                pstmt2.setInt(2, obj.getLePlanComptable().getNumPlanComptable());
                pstmt2.setBoolean(3, obj.isFavori());
                pstmt2.executeUpdate();
            }
        } // try
        catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            connexionH2.closeConnection();
        } // finally
        return obj;
    } // update

    @Override
    public void delete(LiaisonCategorieCompte obj) {

    }

    @Override
    public List<MyIdentifiant> getListe() {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }

    /**
     * The favourite link of each category, with the account's number and general account number
     * only.
     */
    @Override
    public List<LiaisonCategorieCompte> getListeObj() {
        List<LiaisonCategorieCompte> listDATA = new ArrayList<> ();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");
            String requeteSQL = " SELECT CCO.CCO_NUM, PCO.PCO_NUM, PCO.PCO_NUMCOMPTEGENERAL "
                + " FROM T_LIAISONCATEGORIECOMPTE_LCC LCC "
                + " INNER JOIN T_CATEGORIECOMPTE_CCO CCO ON CCO.CCO_NUM = LCC.CCO_NUM "
                + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = LCC.PCO_NUM "
                + " WHERE LCC_FAVORI IS TRUE ";
            PreparedStatement pstmt = connect.prepareStatement(requeteSQL);
            ResultSet result = pstmt.executeQuery();
            while (result.next()){
                PlanComptable planComptable = new PlanComptable();
                planComptable.setNumPlanComptable(result.getInt("PCO_NUM"));
                planComptable.setNumCompteGeneral(result.getString("PCO_NUMCOMPTEGENERAL"));

                CategorieCompte categorieCompte = new CategorieCompte();
                categorieCompte.setNum(result.getInt("CCO_NUM"));

                LiaisonCategorieCompte liaisonCategorieCompte = new LiaisonCategorieCompte(
                        planComptable, categorieCompte
                        );
                liaisonCategorieCompte.setFavori(true);
                listDATA.add(liaisonCategorieCompte);
            }
        } // try
        catch (Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    } // getListeObj()

    @Override
    public List<LiaisonCategorieCompte> getListeObjBy(int num) {
        return null;
    }

}
