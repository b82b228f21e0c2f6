/*
 * Persists reminder-history entries in the metier H2 database through plain JDBC. Each operation
 * opens its own ConnexionH2, reports any exception through ExceptionManager instead of rethrowing
 * it, and closes the connection in a finally block. The list queries join the history table to its
 * attestation and type tables, rebuild the type from the joined columns and fetch each attestation
 * through the attestation DAO.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class HistoriqueRelanceDAO implements DAO<HistoriqueRelance> {


    /**
     * The entry's type, date and attestation must all be set: their numbers and the date are bound
     * in column order, and Date.valueOf throws on a null date. HRE_NUM is not supplied, so the
     * database assigns it, and the object comes back as passed, without that number.
     */
    @Override
    public HistoriqueRelance create(HistoriqueRelance obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt
                    = connect.prepareStatement(" INSERT INTO T_HISTORIQUERELANCE_HRE"
                            + " ( THR_NUM, HRE_DATERELANCE, ATT_NUM  ) "
                            + " VALUES (?,?,?) ", PreparedStatement.RETURN_GENERATED_KEYS);

            pstmt.setInt(1, obj.getTypeHistoriqueRelance().getNum());
            pstmt.setDate(2, Date.valueOf(obj.getDate()));
            pstmt.setInt(3, obj.getAttestation().getNum());
            pstmt.executeUpdate();

            pstmt.getGeneratedKeys();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }


    @Override
    public HistoriqueRelance find(String code) {
        return null;
    }


    @Override
    public HistoriqueRelance find(int num) {
        return null;
    }


    @Override
    public HistoriqueRelance update(HistoriqueRelance obj) {
        return null;

    }


    /**
     * Deletes by HRE_NUM, so the entry needs the number set by getListeObj or getListeObjBy; an
     * entry that was never loaded keeps num at 0.
     */
    @Override
    public void delete(HistoriqueRelance obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt
                    = connect.prepareStatement(" DELETE FROM T_HISTORIQUERELANCE_HRE "
                            + " WHERE HRE_NUM = ? ");
            pstmt.setInt(1, obj.getNum());
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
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
     * The inner joins leave out history rows whose attestation or type row is missing. Each row
     * triggers a separate attestation find, so reading n entries makes n further calls. If an
     * exception is caught partway through the loop, the entries read so far are still returned.
     */
    @Override
    public List<HistoriqueRelance> getListeObj() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<HistoriqueRelance> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT HRE_NUM, HRE_DATERELANCE, ATT.ATT_NUM, THR.THR_NUM, THR.THR_LIB "
                    + " FROM T_HISTORIQUERELANCE_HRE HRE "
                    + " INNER JOIN T_ATTESTATION_ATT ATT ON ATT.ATT_NUM = HRE.ATT_NUM "
                    + " INNER JOIN T_TYPEHISTORIQUERELANCE_THR THR on THR.THR_NUM = HRE.THR_NUM ");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                HistoriqueRelance obj = new HistoriqueRelance();
                obj.setNum(rs.getInt("HRE_NUM"));
                // A null HRE_DATERELANCE throws here and ends the loop through the catch.
                obj.setDate(rs.getDate("HRE_DATERELANCE").toLocalDate());

                obj.setTypeHistoriqueRelance(new TypeHistoriqueRelance());
                obj.getTypeHistoriqueRelance().setNum(rs.getInt("THR_NUM"));
                obj.getTypeHistoriqueRelance().setLib(rs.getString("THR_LIB"));

                obj.setAttestation(DAOFactory.getAttestationDAO().find(rs.getInt("ATT_NUM")));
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
     * Same query and mapping as getListeObj, filtered on the attestation: num is ATT_NUM, not the
     * history entry's own number.
     */
    @Override
    public List<HistoriqueRelance> getListeObjBy(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<HistoriqueRelance> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    "SELECT HRE_NUM, HRE_DATERELANCE, ATT.ATT_NUM, THR.THR_NUM, THR.THR_LIB "
                    + " FROM T_HISTORIQUERELANCE_HRE HRE "
                    + " INNER JOIN T_ATTESTATION_ATT ATT ON ATT.ATT_NUM = HRE.ATT_NUM "
                    + " INNER JOIN T_TYPEHISTORIQUERELANCE_THR THR on THR.THR_NUM = HRE.THR_NUM "
                    + " WHERE ATT.ATT_NUM = ? ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                HistoriqueRelance obj = new HistoriqueRelance();
                obj.setNum(rs.getInt("HRE_NUM"));
                obj.setDate(rs.getDate("HRE_DATERELANCE").toLocalDate());

                obj.setTypeHistoriqueRelance(new TypeHistoriqueRelance());
                obj.getTypeHistoriqueRelance().setNum(rs.getInt("THR_NUM"));
                obj.getTypeHistoriqueRelance().setLib(rs.getString("THR_LIB"));

                obj.setAttestation(DAOFactory.getAttestationDAO().find(rs.getInt("ATT_NUM")));
                liste.add(obj);
            }
        } catch (Exception e) {

            ExceptionManager.showException(e);
        } finally {

            connexionH2.closeConnection();
        }
        return liste;
    }


}
