/*
 * Reads and writes per-user, per-month history headers in T_Historique_HIS and their lines in
 * T_LigneHistorique_LHI over an H2 connection. firstConnection finds or creates the header for the
 * user's current calendar month. That header's number is the key the other methods use:
 * getHistoriqueComplet lists its lines, clearHistorique deletes them, and getHistoriqueBy lists
 * the lines of every header the user has. Each method opens its own ConnexionH2 and closes it in
 * finally. Errors go to ExceptionManager, and the method then returns whatever it had built so
 * far.
 */
package fr.evlanex.app.historique;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.utilisateur.Utilisateur;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoriqueDAO{

    /**
     * Returns the Historique for the user's current month, creating it if absent. If a matching
     * row exists, its stored number and creation date are used. Otherwise a row dated today is
     * inserted and its generated key is used. If the insert fails, the error is shown and an
     * Historique with number 0 is still returned. If the lookup itself fails, the result is null.
     */
    public Historique firstConnection(Utilisateur utilisateur){
        Historique historique = null;
        // This default of "now" is kept only when no header exists and a new one is inserted.
        Date dateCreation = new Date();
        Date dateToday = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToday);
        // Calendar.MONTH is zero-based, hence the +1. The %02d format pads to two digits, so month
        // 3 becomes "03", which is the value bound for MONTH(HIS_DateCreation).
        int month = cal.get(Calendar.MONTH) +1;
        String monthStr = String.format("%02d",month);
        int numHis = 0;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();
            PreparedStatement pstmt1 = connect.prepareStatement("SELECT HIS_Num, HIS_DateCreation "
                                                             + "FROM T_Historique_HIS "
                                                             + "WHERE UTI_Num = ? "
                                                             + "AND MONTH(HIS_DateCreation) = ? AND YEAR(HIS_DateCreation) = ?", ResultSet.TYPE_FORWARD_ONLY, // pour
                                                                                                               // lire
                                                                                                               // les
                                                                                                               // données
                                                            ResultSet.CONCUR_READ_ONLY);
            pstmt1.setInt(1, utilisateur.getNum());
            pstmt1.setString(2, monthStr);
            pstmt1.setInt(3, cal.get(Calendar.YEAR));
            ResultSet result1 = pstmt1.executeQuery();
            // Only the first matching row is read.
            if (result1.next()) {
                dateCreation = result1.getDate("HIS_DateCreation");
                numHis= result1.getInt("HIS_Num");
            }else{
                try {
                    PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_Historique_HIS (HIS_DateCreation, UTI_Num) VALUES(?,?)", Statement.RETURN_GENERATED_KEYS);
                    // The value is stored as java.sql.Date, so only the day part of the creation
                    // time is written.
                    pstmt.setDate(1, new java.sql.Date(dateCreation.getTime()));
                    pstmt.setInt(2, utilisateur.getNum());
                    pstmt.executeUpdate();
                    // The generated HIS_Num becomes the Historique's number. If no key comes back,
                    // numHis stays 0.
                    ResultSet result = pstmt.getGeneratedKeys();
                    if(result.next()) {
                        numHis = result.getInt(1);
                    }
                } catch( Exception e){
                     ExceptionManager.showException(e);
                }
            }
            historique = new Historique(numHis, dateCreation, utilisateur);
        } catch( Exception e){
            ExceptionManager.showException(e);
        }finally {
            connexionH2.closeConnection();
        }
        return historique;
    }
    
    /**
     * Loads every line of the given header, newest LHI_Date first. Each line is linked back to the
     * same historique object that was passed in. Returns an empty list when there are no lines or
     * when an error occurs.
     */
    public List<LigneHistorique> getHistoriqueComplet(Historique historique){
        List<LigneHistorique> listHistoriqueUtilisateur= new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();
            PreparedStatement pstmt = connect.prepareStatement("SELECT LHI_Num, LHI_Action, LHI_Table, LHI_IdObjet, LHI_Contenu, LHI_Date "
                                                                            + "FROM T_LigneHistorique_LHI "
                                                                            + "WHERE HIS_Num = ? "
                                                                            + "ORDER BY LHI_Date DESC"
                                                                            ,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY); 
            pstmt.setInt(1, historique.getNum());
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                // LHI_Date is read as a Timestamp, so the time of day is kept for display.
                listHistoriqueUtilisateur.add(new LigneHistorique(result.getInt("LHI_Num"),
                                                                  result.getString("LHI_Action"),
                                                                  result.getString("LHI_Table"),
                                                                  result.getString("LHI_IdObjet"),
                                                                  result.getString("LHI_Contenu"),
                                                                  result.getTimestamp("LHI_Date"),
                                                                  historique));
            }
        } catch( Exception e){
            ExceptionManager.showException(e);
        }finally {
            connexionH2.closeConnection();
        }
        return listHistoriqueUtilisateur;
    }
    
    /**
     * Lists the user's lines across all of their monthly headers, newest first. Each row gets a
     * new Historique built from the joined HIS columns, so lines from the same month do not share
     * one object.
     */
    public List<LigneHistorique> getHistoriqueBy(Utilisateur utilisateur){
        List<LigneHistorique> listHistoriqueUtilisateur= new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();
            // The join condition is given in the WHERE clause. The HIS columns are selected so
            // that each line can carry its header's number and creation date.
            PreparedStatement pstmt = connect.prepareStatement("SELECT LHI_Num, LHI_Action, LHI_Table, LHI_IdObjet, LHI_Contenu, LHI_Date, HIS.his_num, his_datecreation"
                                                             + " FROM T_LigneHistorique_LHI LHI INNER JOIN T_HISTORIQUE_HIS HIS "
                                                             + "WHERE HIS.HIS_NUM =  LHI.HIS_NUM "
                                                             + "AND HIS.UTI_NUM = ? "
                                                             + "ORDER BY LHI_Date DESC"
                                                                            ,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY); 
            pstmt.setInt(1, utilisateur.getNum());
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                Historique historique = new Historique();
                historique.setUtilisateur(utilisateur);
                historique.setDateCreation(result.getTimestamp("HIS_DATECREATION"));
                historique.setNum(result.getInt("HIS_NUM"));
                historique.setUtilisateur(utilisateur);
                listHistoriqueUtilisateur.add(new LigneHistorique(result.getInt("LHI_Num"),
                                                                  result.getString("LHI_Action"),
                                                                  result.getString("LHI_Table"),
                                                                  result.getString("LHI_IdObjet"),
                                                                  result.getString("LHI_Contenu"),
                                                                  result.getTimestamp("LHI_Date"),
                                                                  historique));
            }
        } catch( Exception e){
            ExceptionManager.showException(e);
        }finally {
            connexionH2.closeConnection();
        }
        return listHistoriqueUtilisateur;
    }
    
    /**
     * Deletes only the lines of the given header. The T_Historique_HIS row itself is kept, so its
     * number stays valid for later line inserts.
     */
    public void clearHistorique(Historique historique){
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();
            PreparedStatement pstmt = connect.prepareStatement("DELETE FROM T_LigneHistorique_LHI "
                                                               + "WHERE HIS_Num = ?"
                                                               ,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY); 
            pstmt.setInt(1, historique.getNum());
            pstmt.executeUpdate();
        } catch( Exception e){
            ExceptionManager.showException(e);
        }finally {
            connexionH2.closeConnection();
        }
    }
}
