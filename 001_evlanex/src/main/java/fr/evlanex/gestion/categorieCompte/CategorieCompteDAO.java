/*
 * Implements the DAO interface only in form: the nine inherited methods all throw
 * UnsupportedOperationException, so generic code calling them fails at run time. The one working
 * query opens its own ConnexionH2 for each call, reads the favourite account of a category, and
 * closes the connection in finally.
 */
package fr.evlanex.gestion.categorieCompte;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Only findPlanComptableFavoriByCategorie reaches the database; every DAO interface method here
 * throws UnsupportedOperationException.
 */
public class CategorieCompteDAO implements DAO<CategorieCompte>{

    @Override
    public CategorieCompte create(CategorieCompte obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }

    @Override
    public CategorieCompte find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }

    @Override
    public CategorieCompte find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }

    @Override
    public CategorieCompte update(CategorieCompte obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }

    @Override
    public void delete(CategorieCompte obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }

    @Override
    public List<CategorieCompte> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }

    @Override
    public List<CategorieCompte> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }

    /**
     * Returns the account flagged LCC_FAVORI for the category whose CCO_NUM equals the enum's
     * value, read as PlanComptableDAO.find(int) reads it (the person carries only PER_NUM).
     * Returns null when no link is flagged, or on error, because exceptions are shown and not
     * rethrown.
     */
    public PlanComptable findPlanComptableFavoriByCategorie(ListeCategorieCompte laCategorieCompte){
        PlanComptable planComptable = null;
        // A fresh connection holder for each call; nothing is kept between calls.
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            // Obtained inside try, so a failed connection is caught and reported like any query
            // error.
            Connection connect = connexionH2.getConnection("Compta");
            // PCO.PCO_NUM is qualified because the join brings the same column name from LCC,
            // where an unqualified name would be ambiguous.
            String requeteSQL = " SELECT PCO.PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB, "
            + " PCO_LOCOBLIGATOIRE, PER_NUM "
            + " FROM T_CATEGORIECOMPTE_CCO CCO "
            + " INNER JOIN T_LIAISONCATEGORIECOMPTE_LCC LCC ON LCC.CCO_NUM = CCO.CCO_NUM "
            + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = LCC.PCO_NUM "
            + " WHERE LCC_FAVORI IS TRUE "
            + " AND CCO.CCO_NUM = ? ";
            PreparedStatement pstmt = connect.prepareStatement(requeteSQL);
            // Bound as a parameter rather than concatenated into the SQL text.
            pstmt.setInt(1, laCategorieCompte.getValue());
            ResultSet result = pstmt.executeQuery();
            // Only the first row is read, so one favourite link per category is expected.
            if (result.next()){
                // Under JDBC, getBoolean gives false for a SQL NULL in PCO_LOCOBLIGATOIRE, so an
                // unset flag reads as not required.
                planComptable = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));
                // planComptable is already assigned here, so an exception while reading PER_NUM
                // returns the account with no person set rather than null.
                Personne p = new Personne();
                // getInt returns 0 when PER_NUM is SQL NULL, so such an account gets a person
                // numbered 0 rather than none.
                p.setNum(result.getInt("PER_NUM"));
                planComptable.setLaPersonne(p);
            } // if
        } // try
        catch (Exception e){
            ExceptionManager.showException(e);
        } finally {
            // Runs after the found, not-found and failed paths alike, so each call closes the
            // connection it opened.
            connexionH2.closeConnection();
        }
        return planComptable;
    } // findPlanComptableFavoriByCategorie

} // CategorieCompteDAO
