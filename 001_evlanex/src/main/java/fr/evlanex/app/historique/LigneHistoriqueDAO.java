/*
 * Inserts one history line into T_LigneHistorique_LHI under its header's HIS_Num, writes the
 * generated key back into the same object and returns that object. The stored LHI_Date is the time
 * of the insert, not the object's own date. Errors go to ExceptionManager and leave num unchanged.
 */
package fr.evlanex.app.historique;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

public class LigneHistoriqueDAO {
    public LigneHistorique insertLigneHistorique(LigneHistorique ligneHistorique){
        ligneHistorique.getDateProp();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionApplication();
            // The statement and the generated-key result set close through try-with-resources. The
            // connection is closed by ConnexionH2 in the finally block.
            try (PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_LigneHistorique_LHI (LHI_Action, LHI_Table, LHI_IdObjet, LHI_Contenu, LHI_Date, HIS_Num) VALUES(?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
                pstmt.setString(1,ligneHistorique.getActionProp());
                pstmt.setString(2,ligneHistorique.getTableProp());
                pstmt.setString(3,ligneHistorique.getIdObjetProp());
                pstmt.setString(4,ligneHistorique.getContenuProp());
                pstmt.setTimestamp(5, new Timestamp(new Date().getTime()));
                // getHistorique() must return a header whose number already exists, since the line
                // is filed under that HIS_Num.
                pstmt.setInt(6,ligneHistorique.getHistorique().getNum());
                pstmt.executeUpdate();
                try (ResultSet result = pstmt.getGeneratedKeys()) {
                    if(result.next()) {
                        ligneHistorique.setNum(result.getInt(1));
                    }
                }
            }
        } catch( Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return ligneHistorique;
    }
}
