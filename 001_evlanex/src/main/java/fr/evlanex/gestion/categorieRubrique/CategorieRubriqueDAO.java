/*
 * Reads the rubrique flagged as favourite for a given category from the H2 database opened as
 * "Metier". It joins the category table to the rubrique table through the link table and keeps
 * only links whose LCR_FAVORI is true. Every DAO interface method here throws
 * UnsupportedOperationException, so findRubriqueFavorieByCategorie is the only usable entry point.
 * Each call opens its own ConnexionH2 and closes it in the finally block, so calls share no
 * connection state.
 */
package fr.evlanex.gestion.categorieRubrique;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

public class CategorieRubriqueDAO implements DAO<CategorieRubrique> {

    /**
     * Like the other eight overrides below, this throws on every call, so code holding a
     * DAO<CategorieRubrique> must not reach these methods.
     */
    @Override
    public CategorieRubrique create(CategorieRubrique obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public CategorieRubrique find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public CategorieRubrique find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public CategorieRubrique update(CategorieRubrique obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(CategorieRubrique obj) {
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
    public List<CategorieRubrique> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<CategorieRubrique> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * The category number bound to the query comes from getValue() of the argument; a null
     * argument fails inside the try and ends in the error path. Only the first row is mapped, and
     * with no ORDER BY the database decides which row that is when several links of the category
     * are favourites.
     */
    public Rubrique findRubriqueFavorieByCategorie(ListeCategorieRubrique laCategorieRubrique) {

        /**
         * Variable contenant la rubrique favorie selectionnée
         */
        Rubrique rubrique = null;

        /**
         * Variable contenant la connexion H2
         */
        ConnexionH2 connexionH2 = new ConnexionH2();;

        try {
            // Connexion DB de la base Metier
            Connection connect = connexionH2.getConnection("Metier");

            //Requete SQL
            String requeteSQL = " SELECT RUB.RUB_NUM, RUB_LIB, RUB_TYPE, RUB_POURCENTAGE, RUB_TAUXTVA, " + " RUB_MONTANTPARDEFAUT, RUB_QUITTANCEOUREDDITION, RUB_COMPTEGENERAL, RUB_CODEIMPOTS, " + " RUB_CODEIMPOTSSCI, RUB_AUGMENTER, RUB_INDEMNITES " + " FROM T_CATEGORIERUBRIQUE_CRU CRU " + " INNER JOIN T_LIAISONCATEGORIERUBRIQUE_LCR LCR ON LCR.CRU_NUM = CRU.CRU_NUM " + " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LCR.RUB_NUM " + " WHERE LCR_FAVORI IS TRUE " + " AND CRU.CRU_NUM = ? ";

            //Creation requete
            PreparedStatement pstmt = connect.prepareStatement(requeteSQL);

            //Set des parametres
            pstmt.setInt(1, laCategorieRubrique.getValue());

            //Recuperation du resultat
            ResultSet result = pstmt.executeQuery();

            //Recuperation du premier resultat
            if (result.next()) {

                //Instanciation d'un objet rubrique
                rubrique = new Rubrique();

                //Set des valeurs
                rubrique.setNumProp(result.getInt("RUB_NUM"));
                // Columns are copied one by one into a fresh Rubrique, so a column added to the
                // SELECT must also be read here to reach the object.
                rubrique.setLibProp(result.getString("RUB_LIB"));
                rubrique.setTypeProp(result.getString("RUB_TYPE"));
                rubrique.setPourcentage(new BigDecimalCompta(result.getBigDecimal("RUB_POURCENTAGE")));
                rubrique.setTauxTVA(new BigDecimalCompta(result.getBigDecimal("RUB_TAUXTVA")));
                rubrique.setMontantParDefaut(new BigDecimalCompta(result.getBigDecimal("RUB_MONTANTPARDEFAUT")));
                rubrique.setQuittanceOuReddition(result.getString("RUB_QUITTANCEOUREDDITION"));
                // getInt gives 0 and getBoolean gives false when the column is SQL NULL, so a
                // missing code or flag shows up as 0 or false, not null.
                rubrique.setCompteGeneral(result.getInt("RUB_COMPTEGENERAL"));
                rubrique.setCodeImpots(result.getInt("RUB_CODEIMPOTS"));
                rubrique.setCodeImpotsSCI(result.getInt("RUB_CODEIMPOTSSCI"));
                rubrique.setAugmenter(result.getBoolean("RUB_AUGMENTER"));
                rubrique.setIndemnites(result.getBoolean("RUB_INDEMNITES"));
            }
        } catch (Exception e) {
            // Any failure, from opening the connection to mapping a column, is reported through
            // ExceptionManager and not rethrown.
            ExceptionManager.showException(e);
        } finally {
            // Fermeture de la connexion
            connexionH2.closeConnection();
        }
        // null means either that the category has no favourite link or that an error was already
        // reported; in both cases the connection is closed by now.
        return rubrique;
    }

}
