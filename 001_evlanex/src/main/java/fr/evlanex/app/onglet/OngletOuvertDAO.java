/*
 * Tracks which tab labels are open and by which user in the T_OngletOuvert_ONO table, scoped to
 * the company returned by SocieteController. Each method opens its own ConnexionH2 and runs one
 * prepared statement. Any exception is passed to ExceptionManager rather than thrown, and the
 * connection is closed in finally. Labels are lowercased before they are stored and before find
 * and delete look them up, so matching ignores the caller's casing. create writes nothing when the
 * Parametre instance allows simultaneous tabs.
 */
package fr.evlanex.app.onglet;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.societe.SocieteController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class OngletOuvertDAO {
    /**
     * Returns the user holding this label in the current company, or null when no row matches or
     * the query fails; if several rows match, only the first is read.
     */
    public OngletUtilisateur find(String libelle) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        OngletUtilisateur obj = null;
        // A null label throws here, before the try, so the exception reaches the caller instead of
        // ExceptionManager.
        libelle = libelle.toLowerCase();
        try {
            Connection connect = connexionH2.getConnectionApplication();
            PreparedStatement pstmt = connect.prepareStatement(
                    "SELECT ONO_libelle, UTI.UTI_NUM, UTI_Nom, UTI_Prenom, UTI_Identifiant" +
                            " FROM T_OngletOuvert_ONO ONO " +
                            "inner join T_Utilisateur_UTI UTI on UTI.UTI_num=ONO.UTI_NUM " +
                            "WHERE ONO_Libelle=? " +
                            "AND SOC_NUM=?");
            pstmt.setString(1, libelle);
            pstmt.setInt(2, SocieteController.getMySociete().getNum());
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                Utilisateur user = new Utilisateur();
                user.setNum(rs.getInt("UTI_NUM"));
                user.setNom(rs.getString("UTI_Nom"));
                user.setPrenom(rs.getString("UTI_Prenom"));
                user.setIdentifiant(rs.getString("UTI_Identifiant"));
                // The result carries the lowercased label, so a caller asking for "Clients" gets
                // back "clients".
                obj = new OngletUtilisateur(user, libelle);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Lists every open tab of the current company with its holder; the list is empty when there
     * are no rows and also when the query fails.
     */
    public List<OngletUtilisateur> getAllBySociete() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<OngletUtilisateur> liste = new ArrayList<>();
        OngletUtilisateur obj;
        try {
            Connection connect = connexionH2.getConnectionApplication();
            PreparedStatement pstmt = connect.prepareStatement(
                    "SELECT ONO_libelle, UTI.UTI_NUM, UTI_Nom, UTI_Prenom, UTI_Identifiant,ONO_LIBELLE" +
                            " FROM T_OngletOuvert_ONO ONO " +
                            "inner join T_Utilisateur_UTI UTI on UTI.UTI_num=ONO.UTI_NUM " +
                            "WHERE SOC_NUM=?");
            pstmt.setInt(1, SocieteController.getMySociete().getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Utilisateur user = new Utilisateur();
                user.setNum(rs.getInt("UTI_NUM"));
                user.setNom(rs.getString("UTI_Nom"));
                user.setPrenom(rs.getString("UTI_Prenom"));
                user.setIdentifiant(rs.getString("UTI_Identifiant"));
                // The label is taken as stored, which is lowercase for rows written by create.
                obj = new OngletUtilisateur(user, rs.getString("ONO_LIBELLE"));
                liste.add(obj);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Records that the given user has opened this tab in the current company.
     */
    public void create(OngletUtilisateur obj) {
        // With simultaneous tabs enabled, no row is written, so a later find for this label
        // returns null and the tab never appears as taken.
        if (!Parametre.getMyInstance().isOngletsSimultanes()) {
            ConnexionH2 connexionH2 = new ConnexionH2();
            try {
                Connection connect = connexionH2.getConnectionApplication();
                PreparedStatement pstmt = connect.prepareStatement("Insert into T_OngletOuvert_ONO(ONO_Libelle, UTI_NUM,SOC_NUM)values (?,?,?)");
                pstmt.setString(1, obj.getOnglet().toLowerCase());
                pstmt.setInt(2, obj.getUtilisateur().getNum());
                pstmt.setInt(3, SocieteController.getMySociete().getNum());
                pstmt.executeUpdate();
            } catch (Exception e) {
                ExceptionManager.showException(e);
            } finally {
                connexionH2.closeConnection();
            }
        }
    }

    /**
     * Removes the label for the current company whatever user holds it; the Utilisateur inside obj
     * is not used.
     */
    public void delete(OngletUtilisateur obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();
            PreparedStatement pstmt = connect.prepareStatement("delete from T_OngletOuvert_ONO where ONO_libelle=? AND SOC_NUM=?");
            pstmt.setString(1, obj.getOnglet().toLowerCase());
            pstmt.setInt(2, SocieteController.getMySociete().getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

    }

    /**
     * With no WHERE clause, this clears open tabs for every company and every user.
     */
    public void deleteAll() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();
            PreparedStatement pstmt = connect.prepareStatement("delete from T_OngletOuvert_ONO ");
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

    }

    /**
     * Static, and filtered only by user number, so it clears that user's tabs in all companies.
     */
    public static void deleteAllByUser(Utilisateur obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();
            PreparedStatement pstmt = connect.prepareStatement("delete from T_OngletOuvert_ONO where UTI_NUM=? ");
            pstmt.setInt(1, obj.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

    }
}
