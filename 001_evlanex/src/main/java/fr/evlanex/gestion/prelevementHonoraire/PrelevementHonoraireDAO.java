/*
 * Reads per-account balances from the H2 database named "Compta" and wraps each result row in a
 * PrelevementHonoraire. Only getListeObjAvecDateMax and getRefreshCompta do work; every other DAO
 * operation throws UnsupportedOperationException. Each of the two opens its own ConnexionH2 and
 * builds a grouped query that sums credits minus debits up to a date. It then maps each row to a
 * category, a plan comptable entry fetched through DAOFactory and a balance, and closes the
 * connection in finally.
 */
package fr.evlanex.gestion.prelevementHonoraire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.CategorieCompte;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class PrelevementHonoraireDAO  implements DAO<PrelevementHonoraire> {

    /**
     * Creation is not supported; callers get UnsupportedOperationException.
     */
    @Override
    public PrelevementHonoraire create(PrelevementHonoraire obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Lists active general accounts ('G') with their balance up to dateMax, keeping either only
     * categories 11, 13 and 19 (in true) or every other category (in false).
     */
    public List<PrelevementHonoraire> getListeObjAvecDateMax(Boolean in, LocalDate dateMax){
        List<PrelevementHonoraire> listDATA = new ArrayList<>();
        // Each call gets a fresh connection holder, closed in the finally block whatever the
        // outcome.
        ConnexionH2 connexionH2 =new  ConnexionH2();
        PrelevementHonoraire obj;
        try {
            Connection connect =  connexionH2.getConnection("Compta");
            // SOLDETTC is credits minus debits, for example 1500.00 credit and 200.00 debit give
            // 1300.00. An account with no lines gets NULL sums from the LEFT JOINs, which the CASE
            // turns into 0.00. The IS NULL branch of the date test keeps such accounts in the
            // result.
            String requeteSQL = " SELECT CCO.CCO_NUM, CCO.CCO_LIB, PCO.PCO_NUM, "
                    + " CASE WHEN SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) = 0 THEN 0.00 "
                    + " WHEN SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) IS NULL THEN 0.00 "
                    + " ELSE SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) END AS SOLDETTC "
                    + " FROM T_PLANCOMPTABLE_PCO PCO "
                    + " LEFT JOIN T_LIGNEECRITURE_LEC LEC ON PCO.PCO_NUM = LEC.PCO_NUM "
                    + " LEFT JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " LEFT JOIN T_LIAISONCATEGORIECOMPTE_LCC LCC ON LCC.PCO_NUM = PCO.PCO_NUM "
                    + " LEFT JOIN T_CATEGORIECOMPTE_CCO CCO ON CCO.CCO_NUM = LCC.CCO_NUM "
                    + " WHERE PCO_ACTIF = TRUE "
                    + " AND PCO_TYPE = 'G' "
                    + " AND ( "
                    + " ECR_DATEECRITURE <= ? "
                    + " OR ECR_DATEECRITURE IS NULL "
                    + " ) ";
            // A null Boolean fails on unboxing here and ends up in the catch block. Accounts with
            // no linked category have a NULL CCO_NUM, which satisfies neither IN nor NOT IN, so
            // they are never returned.
            if (in) {
                requeteSQL +=  " AND CCO.CCO_NUM IN (11, 13, 19) ";
            }
            else {
                requeteSQL +=  " AND CCO.CCO_NUM NOT IN (11, 13, 19) ";
            }
            requeteSQL += " GROUP BY CCO.CCO_NUM, CCO.CCO_LIB, PCO.PCO_NUM "
                    + " ORDER BY PCO.PCO_NUMCOMPTEGENERAL ";

            PreparedStatement pstmt = connect.prepareStatement(requeteSQL);
            // The single placeholder is the date bound; entries dated on dateMax itself are
            // included.
            pstmt.setDate(1, Date.valueOf(dateMax));
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                obj = new PrelevementHonoraire();
                obj.setLaCategorieCompte(new CategorieCompte(
                        result.getInt("CCO_NUM"),
                        result.getString("CCO_LIB")
                ));
                // One extra find call per row, so a long list means as many lookups as accounts.
                obj.setLePlanComptable(DAOFactory.getPlanComptableDAO().find(
                        result.getInt("PCO_NUM")
                ));
                obj.setSoldeTTC(new BigDecimalCompta(
                        result.getBigDecimal("SOLDETTC")
                ));
                // soldeDebut starts equal to soldeTTC, held in a separate BigDecimalCompta
                // instance built from the same column.
                obj.setSoldeDebut(new BigDecimalCompta(
                        result.getBigDecimal("SOLDETTC")
                ));
                listDATA.add(obj);
            }
        }
        catch (Exception e) {
            // On any failure the error is shown and whatever rows were already mapped are
            // returned, so callers may get a partial or empty list rather than an exception.
            ExceptionManager.showException(e);
            return listDATA;
        }
        finally {
            connexionH2.closeConnection(); 
        }
        return listDATA;
    }
    
    /**
     * Re-reads balances up to dateMax for the accounts and categories found in liste and returns
     * new objects; liste itself is not modified. There is no PCO_ACTIF or PCO_TYPE filter, and
     * only soldeTTC is set on the results.
     */
    public List<PrelevementHonoraire> getRefreshCompta(List<PrelevementHonoraire> liste, LocalDate dateMax){
        String in = "";
        List<PrelevementHonoraire> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 =new  ConnexionH2();
        PrelevementHonoraire obj;
        try {
            Connection connect =  connexionH2.getConnection("Compta");
            String requeteSQL = " SELECT CCO.CCO_NUM, CCO.CCO_LIB, PCO.PCO_NUM, "
                    + " CASE WHEN SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) = 0 THEN 0.00 "
                    + " WHEN SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) IS NULL THEN 0.00 "
                    + " ELSE SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) END AS SOLDETTC "
                    + " FROM T_PLANCOMPTABLE_PCO PCO "
                    + " LEFT JOIN T_LIGNEECRITURE_LEC LEC ON PCO.PCO_NUM = LEC.PCO_NUM "
                    + " LEFT JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " LEFT JOIN T_LIAISONCATEGORIECOMPTE_LCC LCC ON LCC.PCO_NUM = PCO.PCO_NUM "
                    + " LEFT JOIN T_CATEGORIECOMPTE_CCO CCO ON CCO.CCO_NUM = LCC.CCO_NUM "
                    + " WHERE ( "
                    + " ECR_DATEECRITURE <= ? "
                    + " OR ECR_DATEECRITURE IS NULL "
                    + " ) ";

            // one placeholder per account, bound below
            for (PrelevementHonoraire ph : liste ){
                in += "?, " ;
            }
            in = in.substring(0, in.lastIndexOf(","));
            // With an empty liste, lastIndexOf returns -1 and substring throws, so the catch block
            // returns an empty list.
            requeteSQL += " AND PCO.PCO_NUMCOMPTEGENERAL IN ( " + in + " ) ";
            in = "";
            
            for (PrelevementHonoraire ph : liste ){
                in += "?, " ;
            }
            in = in.substring(0, in.lastIndexOf(","));
            // The two IN lists are tested independently. A row matches when its account is in one
            // list and its category in the other, even if both come from different entries.
            requeteSQL += " AND CCO.CCO_NUM IN ( " + in + " ) ";

            requeteSQL += " GROUP BY CCO.CCO_NUM, CCO.CCO_LIB, PCO.PCO_NUM "
                    + " ORDER BY PCO.PCO_NUM ";

            PreparedStatement pstmt = connect.prepareStatement(requeteSQL);
            pstmt.setDate(1, Date.valueOf(dateMax));
            // Binding order must mirror the SQL: the date at 1, then n account numbers at 2..n+1,
            // then n categories. For example, with three entries the accounts take 2–4 and the
            // categories take 5–7.
            int index = 2;
            for (PrelevementHonoraire ph : liste ){
                pstmt.setObject(index++, ph.getLePlanComptable().getNumCompteGeneral());
            }
            for (PrelevementHonoraire ph : liste ){
                pstmt.setObject(index++, ph.getLaCategorieCompte().getNum());
            }
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                obj = new PrelevementHonoraire();
                obj.setLaCategorieCompte(new CategorieCompte(
                        result.getInt("CCO_NUM"),
                        result.getString("CCO_LIB")
                ));
                obj.setLePlanComptable(DAOFactory.getPlanComptableDAO().find(
                        result.getInt("PCO_NUM")
                ));
                // Results are ordered by PCO_NUM rather than by general account number, unlike
                // getListeObjAvecDateMax.
                obj.setSoldeTTC(new BigDecimalCompta(
                        result.getBigDecimal("SOLDETTC")
                ));
                listDATA.add(obj);
            }
        }
        catch (Exception e) {
            // Same policy as above: the error is shown and the rows read so far are returned.
            ExceptionManager.showException(e);
            return listDATA;
        }
        finally {
            connexionH2.closeConnection(); 
        }
        return listDATA;
    }

    /**
     * The remaining DAO operations are unsupported and throw on every call.
     */
    @Override
    public PrelevementHonoraire find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public PrelevementHonoraire find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public PrelevementHonoraire update(PrelevementHonoraire obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(PrelevementHonoraire obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<PrelevementHonoraire> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<PrelevementHonoraire> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
