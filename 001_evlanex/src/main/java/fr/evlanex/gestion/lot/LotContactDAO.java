/*
 * Reads and changes the links between lots and people kept in T_LOTCONTACT_LCO. The two finders
 * fetch person numbers with a parameterized query, then load each person through PersonneDAO.find,
 * one lookup per row. create and delete add or remove a single lot-person pair. Every method opens
 * its own "metier" connection and closes it in finally. On error it shows the exception and
 * returns: the finders with the people gathered so far, the writers with no result reported.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.personne.Personne;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class LotContactDAO {
    /**
     * People come back in the database's row order, since the query has no ORDER BY.
     */
    public List<Personne> findContactLies(Lot lot) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Personne> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PER_NUM "
                    +" FROM T_LOTCONTACT_LCO "
                    +" WHERE LOT_NUM = ? "
                    );
            pstmt.setInt(1, lot.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Personne per = DAOFactory.getPersonneDAO().find(rs.getInt("PER_NUM"));
                liste.add(per);
            }
        }catch (Exception e) {
            ExceptionManager.showException(e);
            return liste;
        } finally{
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Lists every row of V_LISTEPERSONNE whose person number is not linked to this lot, so a
     * person linked only to another lot still appears. This result and findContactLies split the
     * people between the two tables of the contact screen.
     */
    public List<Personne> findContactDispo(Lot lot) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Personne> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                        " SELECT PER_NUM "
                            +" FROM V_LISTEPERSONNE LPER "
                            +" WHERE PER_NUM NOT IN "
                            +" ( "
                                +" SELECT PER_NUM FROM T_LOTCONTACT_LCO LCO WHERE LOT_NUM = ? "
                            +" ) "
                    );
            pstmt.setInt(1, lot.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Personne per = DAOFactory.getPersonneDAO().find(rs.getInt("PER_NUM"));
                liste.add(per);
            }
        }catch (Exception e) {
            ExceptionManager.showException(e);
            return liste;
        } finally{
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Inserts the pair as given without checking for an existing link; the contact screen only
     * offers people returned by findContactDispo.
     */
    public void create(Lot lot, Personne per) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_LOTCONTACT_LCO"
                            +" ( "
                            +" LOT_NUM, PER_NUM "
                            +" ) "
                            +" VALUES (?,?) "
            );
            pstmt.setInt(1,lot.getNum());
            pstmt.setInt(2,per.getNum());

            pstmt.executeUpdate();
        }catch (Exception e) {
            ExceptionManager.showException(e); 
            return;
        } finally{
            connexionH2.closeConnection();
        }
    }

    /**
     * Removes the row matching both numbers. If the pair is not linked, nothing changes and no
     * error is raised.
     */
    public void delete(Lot lot, Personne per) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " DELETE FROM T_LOTCONTACT_LCO "
                            +" WHERE LOT_NUM = ? "
                            +" AND PER_NUM = ? "
            );
            pstmt.setInt(1,lot.getNum());
            pstmt.setInt(2,per.getNum());

            pstmt.executeUpdate();
        }catch (Exception e) {
            ExceptionManager.showException(e); 
            return;
        } finally{
            connexionH2.closeConnection();
        }
    }
}
