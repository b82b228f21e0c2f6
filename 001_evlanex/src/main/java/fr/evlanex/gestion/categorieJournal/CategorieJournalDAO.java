/*
 * Reads, from the "Compta" H2 database, the journal marked as favourite for a given journal
 * category. It joins the category, link and journal tables and attaches the journal's
 * chart-of-accounts entry and payment type. Every generic DAO operation throws
 * UnsupportedOperationException, so findJournalFavoriByCategorie is the only usable entry point.
 * Each call opens its own ConnexionH2 and closes it in finally, and failures are shown through
 * ExceptionManager instead of being thrown.
 */
package fr.evlanex.gestion.categorieJournal;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * All the generic DAO methods below refuse with UnsupportedOperationException, so callers wanting
 * a category's journal must use the category-specific lookup.
 */
public class CategorieJournalDAO implements DAO<CategorieJournal>{

    @Override
    public CategorieJournal create(CategorieJournal obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }
    
    @Override
    public CategorieJournal find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }
    
    @Override
    public CategorieJournal find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }
    
    @Override
    public CategorieJournal update(CategorieJournal obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }
    
    @Override
    public void delete(CategorieJournal obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }
    
    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }
    
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }
    
    @Override
    public List<CategorieJournal> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }
    
    @Override
    public List<CategorieJournal> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); }
    
    /**
     * Returns the favourite journal of the category whose CJO_NUM equals the enum's value, for
     * example CJO_NUM = 5 for BANQUEPARDEFAUT. It returns null when no link of that category has
     * LCJ_FAVORI true, or when any error occurs.
     */
    public Journal findJournalFavoriByCategorie(ListeCategorieJournal laCategorieJournal){
        // Initialisation du journal
        Journal journal = null;
        // Création de la connexion
        ConnexionH2 connexionH2 = new ConnexionH2(); 
        
        try {
            Connection connect = connexionH2.getConnection("Compta"); 
            String requeteSQL = " SELECT JOU.JOU_NUM, JOU_CODE, JOU_LIB, JOU_NOLIAISONREDDITION, JOU_REGLEMENTDIRECT, "
            + " JOU_JOURNALDEBANQUE, JOU_SOCIETEEMETTRICE, JOU_DOMICILIATIONBANQUE, JOU_IDENTIFIANTSEPA, "
            + " JOU_CODEBANQUE, JOU_CODEGUICHET, JOU_NUMEROCOMPTE, JOU_CLEFRIB, JOU_CODEBIC, JOU_CODEIBAN, "
            + " JOU_TYPEPAIEMENT, PCO.PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB, "
            + " PCO_LOCOBLIGATOIRE, PER_NUM "
            + " FROM T_CATEGORIEJOURNAL_CJO CJO "
            + " INNER JOIN T_LIAISONCATEGORIEJOURNAL_LCJ LCJ ON LCJ.CJO_NUM = CJO.CJO_NUM "
            + " INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM = LCJ.JOU_NUM "
            + " LEFT JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = JOU.PCO_NUM "
            + " WHERE LCJ_FAVORI IS TRUE "
            + " AND CJO.CJO_NUM = ? ";
            PreparedStatement pstmt = connect.prepareStatement(requeteSQL); 
            // The enum value is bound as the category key, so the enum constants have to match
            // CJO_NUM rows.
            pstmt.setInt(1, laCategorieJournal.getValue());
            ResultSet result = pstmt.executeQuery(); 
            // Only the first row is read. If several links of the category are marked favourite,
            // the query has no ORDER BY, so which journal is returned depends on the database's
            // row order.
            if (result.next()){ 
                // Because of the LEFT JOIN, a journal with no account gives SQL NULL plan columns.
                // JDBC turns these into 0 for getInt, null for getString and false for getBoolean,
                // so the PlanComptable is built with PCO_NUM 0 rather than being null. The payment
                // type is fetched through another DAO while this result set is still open.
                journal= new Journal(
                        result.getInt("JOU_NUM"), result.getString("JOU_CODE"), 
                        result.getString("JOU_LIB"), result.getBoolean("JOU_NOLIAISONREDDITION"),
                        result.getBoolean("JOU_REGLEMENTDIRECT"), result.getBoolean("JOU_JOURNALDEBANQUE"),
                        result.getString("JOU_SOCIETEEMETTRICE"), result.getString("JOU_DOMICILIATIONBANQUE"),
                        result.getString("JOU_IDENTIFIANTSEPA"), result.getString("JOU_CODEBANQUE"),
                        result.getString("JOU_CODEGUICHET"), result.getString("JOU_NUMEROCOMPTE"),
                        result.getString("JOU_CLEFRIB"), result.getString("JOU_CODEBIC"),
                        result.getString("JOU_CODEIBAN"),
                        new PlanComptable(result.getInt("PCO_NUM"), result.getString("PCO_NUMCOMPTEGENERAL"), 
                                result.getString("PCO_NUMCOMPTEAUXILIAIRE"), result.getString("PCO_TYPE"),
                                result.getString("PCO_LIB"), result.getBoolean("PCO_LOCOBLIGATOIRE")),
                        DAOFactory.getTypePaiementDAO().find(result.getInt("JOU_TYPEPAIEMENT")));
            } // if
        } // try
        catch (Exception e){ 
            // Errors are shown rather than propagated, so a failed query looks the same to the
            // caller as a category with no favourite: both return null.
            ExceptionManager.showException(e); 
        } finally {
            // Closing in finally releases the connection on both the success path and the error
            // path.
            connexionH2.closeConnection();
        }
        return journal;
    } // findJournalFavoriByCategorie

} // CategorieJournalDAO
