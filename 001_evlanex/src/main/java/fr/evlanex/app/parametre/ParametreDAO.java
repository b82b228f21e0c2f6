package fr.evlanex.app.parametre;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ParametreDAO {

    /**
     * Fonction find() pour retourner l' instance du paramètre du logiciel, à partir de la BD.
     * @return l' instance du paramètre du logiciel récupéré.
     */
    public Parametre find() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Parametre param = null;

        try {

            Connection connect = connexionH2.getConnectionParametres();

            // Only the row with PAR_NUM = 1 is read. If it is absent, find returns null.
            ResultSet rs = connect.createStatement().executeQuery(" SELECT PAR_NUM, PAR_CHEMINWORD, PAR_CHEMINLECTEURPDF, PAR_CHEMINDOCUMENTS, " + " PAR_SEPA07, PAR_COPIEAGENCE, PAR_ARRONDI, PAR_BATCHBOOKING, PAR_DATECREDTTM, "
                    + " PAR_SOLDEPRO, PAR_CONNEXIONSSIMULTANEES, PAR_VALIDEREDNEGATIVE, PAR_ONGLETSSIMULTANES "
                    + " FROM T_PARAMETRE_PAR " + " WHERE PAR_NUM = 1 ");

            if (rs.next()) {
                // Server and port values come from reseau.ini, not from the database, and the
                // version comes from the Info bundle.
                String[] args = ManageParametres.readIniReseau();
                param = new Parametre();
                param.setNum(rs.getInt("PAR_NUM"));
                param.setVersionAppli(ManageParametres.getParameter("version", "Info"));
                param.setCheminWord(rs.getString("PAR_CHEMINWORD"));
                param.setCheminLecteurPDF(rs.getString("PAR_CHEMINLECTEURPDF"));
                param.setCheminDocuments(rs.getString("PAR_CHEMINDOCUMENTS"));
                // Boolean.parseBoolean gives false for null or for any text other than "true" in
                // any case.
                param.setIsServeur(Boolean.parseBoolean(args[0]));
                param.setNomServeur(args[1]);
                param.setSepa07(rs.getBoolean("PAR_SEPA07"));
                param.setCopieAgence(rs.getBoolean("PAR_COPIEAGENCE"));
                param.setArrondi(rs.getBoolean("PAR_ARRONDI"));
                param.setBatchBooking(rs.getBoolean("PAR_BATCHBOOKING"));
                param.setDateCredtTm(rs.getBoolean("PAR_DATECREDTTM"));
                param.setSoldePro(rs.getBoolean("PAR_SOLDEPRO"));
                param.setConnexionsSimultanees(rs.getBoolean("PAR_CONNEXIONSSIMULTANEES"));
                param.setOngletsSimultanes(rs.getBoolean("PAR_ONGLETSSIMULTANES"));
                param.setValideRedNeg(rs.getBoolean("PAR_VALIDEREDNEGATIVE"));
                // Read last: Integer.parseInt throws on a null or non-numeric slot, and the catch
                // then returns the instance with every database value already read, so that the
                // launcher can show it and a later update does not reset the flags; the ports not
                // parsed stay 0 for the user to correct.
                param.setPortServeur(Integer.parseInt(args[2]));
                param.setPortSynchro(Integer.parseInt(args[3]));
                param.setPortAction(Integer.parseInt(args[4]));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return param;
        } finally {
            // Runs even when the catch block returns, so the connection is always released.
            connexionH2.closeConnection();
        }

        return param;
    }

    /**
     * Fonction update() pour modifier le paramètre du logiciel.
     * @param obj : l'instance du paramètre avec ses valeurs mises à jour.
     * @return le paramètre avec ses modifications.
     */
    public Parametre update(Parametre obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnectionParametres();

            // The placeholder order differs from the SELECT: here ONGLETSSIMULTANES (11) comes
            // before VALIDEREDNEGATIVE (12). The setBoolean indexes below must follow this order.
            PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_PARAMETRE_PAR " + "SET  PAR_CHEMINWORD = ?, PAR_CHEMINLECTEURPDF = ?, PAR_CHEMINDOCUMENTS = ?, PAR_SEPA07 = ?, "
                    + " PAR_COPIEAGENCE = ?, PAR_ARRONDI = ?, PAR_BATCHBOOKING = ?, PAR_DATECREDTTM = ?, "
                    + " PAR_SOLDEPRO = ?, PAR_CONNEXIONSSIMULTANEES = ?, PAR_ONGLETSSIMULTANES = ?, PAR_VALIDEREDNEGATIVE = ? "
                    + " WHERE PAR_NUM = 1 ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            pstmt.setString(1, obj.getCheminWord());
            pstmt.setString(2, obj.getCheminLecteurPDF());
            pstmt.setString(3, obj.getCheminDocuments());
            pstmt.setBoolean(4, obj.isSepa07());
            pstmt.setBoolean(5, obj.isCopieAgence());
            pstmt.setBoolean(6, obj.isArrondi());
            pstmt.setBoolean(7, obj.isBatchBooking());
            pstmt.setBoolean(8, obj.isDateCredtTm());
            pstmt.setBoolean(9, obj.isSoldePro());
            pstmt.setBoolean(10, obj.isConnexionsSimultanees());
            pstmt.setBoolean(11, obj.isOngletsSimultanes());
            pstmt.setBoolean(12, obj.isValideRedNeg());

            pstmt.executeUpdate();

            // The database connection is released before reseau.ini is written, and it is released
            // again in finally.
            connexionH2.closeConnection();

            // Runs only after the UPDATE succeeds. getIsServeur must not be null here, or the call
            // throws after the row has already been written.
            ManageParametres.writeIniReseau(obj.getIsServeur().toString(), obj.getNomServeur(), Integer.toString(obj.getPortServeur()),
                    Integer.toString(obj.getPortSynchro()), Integer.toString(obj.getPortAction()));

        } catch (Exception e) {
            ExceptionManager.showException(e);
            // The same object is returned whether or not the save succeeded. Failures are only
            // shown.
            return obj;
        } finally {
            connexionH2.closeConnection();
        }

        return obj;
    }
}
