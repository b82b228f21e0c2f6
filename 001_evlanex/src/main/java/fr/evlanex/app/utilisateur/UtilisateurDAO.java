/*
 * Loads and saves Utilisateur rows. Login, create, update, delete and the lists go through
 * HibernateUtilApplication, while disconnecting users and looking a user up by ip and session use
 * plain JDBC on an H2 connection. isLoginOk marks a user as connected, and decoUtilisateur and
 * decoAllUtilisateur clear that flag, so together they decide who may log in again. Each JDBC
 * method opens a ConnexionH2 per call and closes it in finally.
 */
package fr.evlanex.app.utilisateur;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.societe.Societe;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UtilisateurDAO {

    public Utilisateur isLoginOk(String identifiant, String mdp, InetAddress ip, String session) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("identifiant", identifiant);
        parameters.put("mdp", mdp);

        // Matches identifiant and mdp only among users whose isConnected is false. A user still
        // flagged as connected therefore gets no user back, just like a wrong identifiant or mdp.
        Utilisateur utilisateur = (Utilisateur) HibernateUtilApplication.findHQL(
                "select utilisateur from Utilisateur utilisateur join utilisateur.rang rang "
                + " left join rang.droits droit where utilisateur.identifiant = :identifiant and utilisateur.mdp = :mdp and utilisateur.isConnected = false",
                parameters);
        
        if (utilisateur != null) { 
            // The flag is set only when Parametre forbids simultaneous connections, the
            // identifiant is not debloqueur and the Rang num is not 1. Otherwise the user stays
            // unflagged and can log in again.
            if (!Parametre.getMyInstance().isConnexionsSimultanees() && !identifiant.equals("debloqueur") && (utilisateur.getRang().getNum() != 1)) {
                utilisateur.setIsConnected(true);                
            }
            utilisateur.setSession(session);
            utilisateur.setIp(ip.getHostAddress());

            // Rebuilds the Societe and Agence objects from their stored numbers. The Agence setter
            // also copies its number back into UTI_derniereAgenceUtilisee before the merge.
            utilisateur.setDerniereSocieteUtilisee(new Societe(utilisateur.getUTI_derniereSocieteUtilisee()));
            utilisateur.setDerniereAgenceUtilisee(new Agence(utilisateur.getUTI_derniereAgenceUtilisee()));

            // The merge saves the connection flag, session and ip set above.
            HibernateUtilApplication.merge(utilisateur);
        }
        return utilisateur;
    }

    public Utilisateur create(Utilisateur obj) {
        HibernateUtilApplication.persist(obj);
        return obj;
    }

    public Utilisateur update(Utilisateur obj) {
        HibernateUtilApplication.merge(obj);
        return obj;
    }

    public Utilisateur find(int num) {
        return (Utilisateur) HibernateUtilApplication.find(Utilisateur.class, num);
    }

    public void delete(Utilisateur obj) {
        HibernateUtilApplication.remove(obj);
    }

    /**
     * Déconnecte un utilisateur
     *
     *
     * @param obj utilisateur
     */
    public void decoUtilisateur(Utilisateur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();

            PreparedStatement pstmt;

            // Writes the flag the caller put on obj rather than a fixed false, and blanks ip and
            // session. Rows whose RAN_NUM is 6 are left unchanged.
            pstmt = connect.prepareStatement(
                    " UPDATE T_UTILISATEUR_UTI"
                    + " SET  UTI_ISCONNECTED = ?, UTI_IP = '', UTI_SESSION = '' "
                    + " WHERE UTI_IDENTIFIANT = ? "
                    + " AND RAN_NUM <> 6 ");

            pstmt.setBoolean(1, obj.getIsConnected());
            pstmt.setString(2, obj.getIdentifiant());

            pstmt.executeUpdate();

        } catch (Exception ex) {
            // Failures here are shown through ExceptionManager, whereas decoAllUtilisateur only
            // logs them.
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Déconnecte tous les utilisateurs
     */
    public void decoAllUtilisateur() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();

            PreparedStatement pstmt;
            // Clears the flag for every user except RAN_NUM 6 and leaves ip and session unchanged.
            pstmt = connect.prepareStatement(
                    " UPDATE T_UTILISATEUR_UTI "
                    + " SET UTI_ISCONNECTED = FALSE "
                    + " WHERE RAN_NUM <> 6 ");

            pstmt.executeUpdate();
        } catch (Exception ex) {
            Logger.getLogger(UtilisateurDAO.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    public List<Utilisateur> getListeObj() {
        // Leaves out Rang num 1 and 6; these are the users the management combo box offers.
        return HibernateUtilApplication.list("from Utilisateur WHERE rang.num <>1 AND rang.num <>6", null);
    }
    
    public List<Utilisateur> getListeObjConnected() {
        return HibernateUtilApplication.list("from Utilisateur WHERE isConnected=true", null);
    }

    public Utilisateur findByIpSession(InetAddress ip, String session) {
        Utilisateur util = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();

            PreparedStatement pstmt;

            // Builds a partial Utilisateur from the first matching row: num, identifiant, flag, ip
            // and session only, with the Rang and names left null. Returns null when no row
            // matches or the query fails.
            pstmt = connect.prepareStatement(
                    " SELECT UTI_NUM, UTI_IDENTIFIANT, UTI_ISCONNECTED "
                    + " FROM T_UTILISATEUR_UTI UTI "
                    + " WHERE UTI_IP = ? "
                    + " AND UTI_SESSION = ? ");
            pstmt.setString(1, ip.getHostAddress());
            pstmt.setString(2, session);

            ResultSet result = pstmt.executeQuery();

            if (result.next()) {
                util = new Utilisateur();
                util.setNum(result.getInt("UTI_num"));
                util.setIsConnected(result.getBoolean("UTI_ISCONNECTED"));
                util.setIp(ip.getHostAddress());
                util.setIdentifiant(result.getString("UTI_IDENTIFIANT"));
                util.setSession(session);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return util;
    }
}
