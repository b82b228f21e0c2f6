/*
 * Stores and reads links between rubriques and rubrique categories in the
 * T_LiaisonCategorieRubrique_LCR table of the "Metier" H2 database. The generic DAO overrides
 * return null or do nothing; s_create, s_update, s_delete and getListeObj do the work. s_update
 * routes a change of a category's rubrique: rubrique number 0 removes the category's links, and
 * any other number rewrites them, inserting one when none existed. Each method opens its own
 * ConnexionH2 and closes it in finally.
 */
package fr.evlanex.gestion.categorieRubrique;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.jdbc.JdbcSQLException;

public class LiaisonCategorieRubriqueDAO implements DAO<LiaisonCategorieRubrique> {

    @Override
    public LiaisonCategorieRubrique create(LiaisonCategorieRubrique obj) {
        return null;
    }

    /**
     * Inserts only the rubrique and category numbers, so the favori flag of obj is not written.
     * obj comes back unchanged whether or not the insert succeeded, because errors are reported
     * and not thrown.
     */
    public LiaisonCategorieRubrique s_create(LiaisonCategorieRubrique obj) {

        /**
         * Variable contenant la connexion H2
         */
        ConnexionH2 connexionH2 = new ConnexionH2();;
        try {
            // Connexion DB de la base Metier
            Connection connect = connexionH2.getConnection("Metier");

            String sql = "INSERT INTO T_LiaisonCategorieRubrique_LCR (RUB_Num,CRU_Num) VALUES (?,?)";

            PreparedStatement pstmt = connect.prepareStatement(sql,
                    Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1, obj.getLaRubrique().getNumProp());
            pstmt.setInt(2, obj.getLaCategorieRubrique().getNum());
            pstmt.executeUpdate();

        } catch (JdbcSQLException ex) {
            // Any H2 JdbcSQLException, whatever its cause, is reported with this fixed message.
            // The catch must stay before the generic one: a subclass caught after Exception would
            // not compile.
            Exception ex2 = new Exception("Ce numéro de rubrique n'existe pas !");
            // Keeps the original stack trace so the report points at the failing JDBC call.
            ex2.setStackTrace(ex.getStackTrace());
            ExceptionManager.showException(ex2);

        }
        catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // Fermeture de la connexion
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public LiaisonCategorieRubrique find(String code) {
        return null;
    }

    @Override
    public LiaisonCategorieRubrique find(int num) {
        return null;
    }

    /**
     * Connection and prepare failures here propagate to the caller. Errors inside s_create and
     * s_delete are still reported by them, and they open their own ConnexionH2 while this one is
     * open.
     */
    public LiaisonCategorieRubrique s_update(LiaisonCategorieRubrique obj) throws Exception {

        /**
         * Variable contenant la connexion H2
         */
        ConnexionH2 connexionH2 = new ConnexionH2();;

        try {
// Connexion DB de la base Metier
            Connection connect = connexionH2.getConnection("Metier");
            // The WHERE clause filters on the category only, so every link of the category
            // receives the new rubrique number.
            PreparedStatement pstmt = connect.prepareStatement(
                    "UPDATE T_LiaisonCategorieRubrique_LCR SET"
                    + " RUB_Num =? "
                    + " WHERE CRU_Num=?",
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            pstmt.setInt(1, obj.getLaRubrique().getNumProp());
            pstmt.setInt(2, obj.getLaCategorieRubrique().getNum());

            // Rubrique 0 means no rubrique: for category 3 this deletes every row with CRU_Num =
            // 3, and the update is never executed.
            if (obj.getLaRubrique().getNumProp() == 0) {
                s_delete(obj);
            } else {
                // 0 rows changed means the category had no link yet, so with rubrique 12 and
                // category 3 the row (12, 3) is inserted instead.
                if (pstmt.executeUpdate() < 1) {

                    s_create(obj);
                }
            }

        } finally {
            // Fermeture de la connexion
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public LiaisonCategorieRubrique update(LiaisonCategorieRubrique obj) {
        return null;
    }

    @Override
    public void delete(LiaisonCategorieRubrique obj) {
    }

    /**
     * Removes every link of the category whatever its rubrique; only the category number of obj is
     * used.
     */
    public void s_delete(LiaisonCategorieRubrique obj) {

        /**
         * Variable contenant la connexion H2
         */
        ConnexionH2 connexionH2 = new ConnexionH2();;

        try {
            // Connexion DB de la base Metier
            Connection connect = connexionH2.getConnection("Metier");

            Statement stmt = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.executeUpdate("DELETE FROM T_LiaisonCategorieRubrique_LCR WHERE CRU_Num = " + obj.getLaCategorieRubrique().getNum());

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // Fermeture de la connexion
            connexionH2.closeConnection();
        }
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
     * The inner joins drop link rows whose category or rubrique no longer exists. The list is
     * never null: it is empty when nothing matches, and after a failure part-way through it keeps
     * the links read before the error.
     */
    @Override
    public List<LiaisonCategorieRubrique> getListeObj() {

        /**
         * Variable contenant la liste des objets LiaisonCategorieRubrique
         */
        List<LiaisonCategorieRubrique> listDATA = new ArrayList<>();

        /**
         * Variable contenant la connexion H2
         */
        ConnexionH2 connexionH2 = new ConnexionH2();;

        try {
            // Connexion DB de la base Metier
            Connection connect = connexionH2.getConnection("Metier");

            //Requête SQL
            String requeteSQL = "SELECT  "
                    + "\tCRU.CRU_Num, "
                    + "\tRUB.RUB_Num "
                    + " FROM  T_LiaisonCategorieRubrique_LCR LCR "
                    + "\tINNER JOIN T_CategorieRubrique_CRU CRU ON CRU.CRU_Num = LCR.CRU_Num "
                    + " INNER JOIN T_Rubrique_RUB RUB ON RUB.RUB_Num = LCR.RUB_Num ";
            //Creation requete
            PreparedStatement pstmt = connect.prepareStatement(requeteSQL);

//Recuperation du resultat
            ResultSet result = pstmt.executeQuery();

            //Parcour et recuperation des resultats
            while (result.next()) {

                // Only the numbers are filled in, and favori stays false through the two-argument
                // constructor.
                Rubrique rubrique = new Rubrique();
                rubrique.setNumProp(result.getInt("RUB_Num"));

                CategorieRubrique categorieRubrique = new CategorieRubrique();
                categorieRubrique.setNum(result.getInt("CRU_Num"));

                LiaisonCategorieRubrique liaisonCategorieRubrique = new LiaisonCategorieRubrique(rubrique, categorieRubrique);

                //Ajout de l'objet liaisonCategorieRubrique dans la liste listDATA
                listDATA.add(liaisonCategorieRubrique);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // Fermeture de la connexion
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    @Override
    public List<LiaisonCategorieRubrique> getListeObjBy(int num) {
        return null;
    }

}
