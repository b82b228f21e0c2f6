/*
 * Inserts devis records into the T_DEVISASSURANCE_DAS table over a PostgreSQL connection opened
 * for each call. create writes the company, send type and send date, then copies the generated key
 * back into the object it returns.
 */
package fr.evlanex.app.devisAssurance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionPostGre;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DevisAssuranceDAO {

    /*********************************************************************
     * Méthode de création d'une ligne type devis ASSURANCE dans la base de
     * données.
     * @param devisAssurance un objet type devis ASSURANCE
     * @return le devis ASSURANCE, avec son numéro (id) s'il a été inséré
     *********************************************************************/
    public DevisAssurance create (DevisAssurance devisAssurance) {

        // A new connection is opened for each call and closed in finally, whether or not the
        // insert succeeds.
        ConnexionPostGre connexionPostGre = new ConnexionPostGre();
        try {
            Connection connect = connexionPostGre.getConnection();
            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_DEVISASSURANCE_DAS ("
                            + "  DAS_SOCIETE, DAS_TYPEENVOI, DAS_DATEENVOI "
                            + " ) "
                            + " VALUES (?, ?, ?) ",
                    Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, devisAssurance.getSociete());
            pstmt.setString(2, devisAssurance.getType());
            // Date.valueOf throws on a null date, which lands in the catch and skips the insert.
            pstmt.setDate(3, Date.valueOf(devisAssurance.getDate()));
            pstmt.executeUpdate();

            ResultSet result = pstmt.getGeneratedKeys();
            // If no key comes back, num keeps its previous value.
            if (result.next()) {
                devisAssurance.setNum(result.getInt(1));
            }

        } catch (Exception e) {
            // Errors are shown, not rethrown, so the caller always gets the same object back and
            // can only tell a failed insert by num not changing.
            ExceptionManager.showException(e);
        } finally {
            connexionPostGre.closeConnection();
        }
        return devisAssurance;
    }

}
