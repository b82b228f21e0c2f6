/*
 * Reads and writes rows of T_TYPECOLLABORATEUR_TCL as TypeCollaborateur objects under the DAO
 * contract. Each database method makes its own ConnexionH2, opens the "metier" connection inside
 * try and closes it in finally, so no connection is shared between calls. Failures are not thrown
 * to the caller: they go to ExceptionManager.showException and the method returns what it had at
 * that point. create, find by number, update, delete and getListeObj query the table, while find
 * by code and the other list methods return null.
 */
package fr.evlanex.gestion.collaborateur;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe d'accès aux données liées à un type de collaborateur
 */
public class TypeCollaborateurDAO implements DAO<TypeCollaborateur>{

    @Override
    public TypeCollaborateur create(TypeCollaborateur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = null;
            // RETURN_GENERATED_KEYS lets the number that the database assigns to the new row be
            // read back below.
            pstmt = connect.prepareStatement("INSERT INTO T_TYPECOLLABORATEUR_TCL(TCL_Libelle) " +
                    "VALUES(?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getLibelle());
            pstmt.executeUpdate();

            ResultSet result = pstmt.getGeneratedKeys();

            // The key is written into the object passed in, so if no key comes back, or the insert
            // fails, num keeps the value it had before.
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        finally {
            connexionH2.closeConnection();
        }
        // Returns the same instance on success and on failure, so the caller can only infer
        // success from num.
        return obj;
    }

    @Override
    public TypeCollaborateur find(String code) {
        // No lookup by code is done here; callers always get null.
        return null;
    }

    @Override
    public TypeCollaborateur find(int num) {

        // Stays null when no row has this number or when the query fails.
        TypeCollaborateur tcl = null;
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = null;
            pstmt = connect.prepareStatement("SELECT TCL_NUM, TCL_LIBELLE " +
                    "FROM T_TYPECOLLABORATEUR_TCL WHERE TCL_NUM=?");
            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();

            // The filter is on TCL_NUM, and only the first row is read even if several match.
            if (rs.next()) {
                tcl = new TypeCollaborateur();

                tcl.setNum(rs.getInt("TCL_NUM"));
                tcl.setLibelle(rs.getString("TCL_LIBELLE"));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        finally {
            connexionH2.closeConnection();
        }

        return tcl;
    }

    @Override
    public TypeCollaborateur update(TypeCollaborateur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = null;
            pstmt = connect.prepareStatement("UPDATE T_TYPECOLLABORATEUR_TCL SET TCL_LIBELLE=? " +
                    "WHERE TCL_NUM=? ");
            pstmt.setString(1, obj.getLibelle());
            // If no row has this number, executeUpdate changes nothing and raises no error.
            pstmt.setInt(2, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        finally {
            connexionH2.closeConnection();
        }

        // Returned unchanged whether or not a row was updated.
        return obj;
    }

    @Override
    public void delete(TypeCollaborateur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = null;
            // Only the number of obj is used; its libelle plays no part in the delete.
            pstmt = connect.prepareStatement("DELETE FROM T_TYPECOLLABORATEUR_TCL WHERE TCL_NUM=? ");
            pstmt.setInt(1, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public List<MyIdentifiant> getListe() {
        // Always null, so callers must check before iterating.
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        // Always null as well, whatever num is passed.
        return null;
    }

    @Override
    public List<TypeCollaborateur> getListeObj() {

        // Created before try so that a failure still returns a list, empty or holding the rows
        // read before the error, never null.
        List<TypeCollaborateur> liste = new ArrayList<TypeCollaborateur>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = null;
            pstmt = connect.prepareStatement("SELECT TCL_NUM, TCL_LIBELLE " +
                    "FROM T_TYPECOLLABORATEUR_TCL");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                TypeCollaborateur tcl = new TypeCollaborateur();

                tcl.setNum(rs.getInt("TCL_NUM"));
                tcl.setLibelle(rs.getString("TCL_LIBELLE"));

                liste.add(tcl);
            }

            // finally still runs closeConnection before this return hands the list back.
            return liste;
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        finally {
            connexionH2.closeConnection();
        }

        // Reached only after an exception, with the rows added up to that point.
        return liste;
    }

    @Override
    public List<TypeCollaborateur> getListeObjBy(int num) {
        // Always null; no filtered list is built.
        return null;
    }
}
