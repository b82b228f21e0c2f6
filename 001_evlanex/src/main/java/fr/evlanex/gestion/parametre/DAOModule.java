/*
 * Tells whether any row of a given table holds a given number in a given column, which the
 * controllers use before allowing a category to be deleted.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DAOModule {

    /**
     * Names are placed into the SQL text as given, so isLinked(3, "CFO_Num", "T_Fournisseur_FOU")
     * runs SELECT CFO_Num FROM T_Fournisseur_FOU WHERE CFO_Num = 3 and returns true as soon as one
     * row exists.
     */
    public static boolean isLinked(int num, String nomChampNum, String tableATester){

        boolean islinked = false;

        ConnexionH2 connexionH2 = new ConnexionH2();

        Connection connect;
        Statement stmt;
        ResultSet result;

        try {
            connect = connexionH2.getConnection("metier");
            stmt = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            result = stmt.executeQuery("SELECT " + nomChampNum + " "
                    + "FROM " + tableATester + " "
                    + "WHERE " + nomChampNum + " = " + num);

            if (result.next()) {
                islinked = true;
            }

        } catch (SQLException e) {
            ExceptionManager.showException(e);
            return islinked;
        } finally {
            connexionH2.closeConnection();
        }

        return islinked;
    }
}
