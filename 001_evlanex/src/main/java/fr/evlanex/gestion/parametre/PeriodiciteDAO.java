/*
 * Stores and reads periodicity records in the T_Periodicite_PEI table of the "metier" database,
 * each row holding a number and a label. Each implemented method opens its own ConnexionH2, works
 * on the connection it hands out, and calls closeConnection in a finally block, so nothing is kept
 * between calls. Errors are caught and passed to ExceptionManager.showException rather than
 * thrown, so the caller gets whatever value the method held at that point. The lookup by code and
 * both filtered lists throw UnsupportedOperationException, which is not caught.
 */
package fr.evlanex.gestion.parametre;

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

public class PeriodiciteDAO implements DAO<Periodicite> {

    @Override
    public Periodicite create(Periodicite obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The database generates the number, so only the label is inserted;
            // RETURN_GENERATED_KEYS lets the new key be read back below.
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_Periodicite_PEI (PEI_Lib) VALUES(?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getLib());
            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            // The first generated key is copied into obj, so the caller's own object now carries
            // its number; if the insert fails, obj keeps its previous number and is still
            // returned.
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public Periodicite find(int num) {
        // Starts as an empty Periodicite, so an unknown number or a failed query returns an object
        // with default fields rather than null.
        Periodicite periodicite = new Periodicite();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect
                .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                .executeQuery("SELECT PEI_Num, PEI_Lib FROM T_Periodicite_PEI WHERE PEI_Num = " + num);
            if (result.next()) {
                // The number passed in is reused instead of reading PEI_Num, since the WHERE
                // clause makes the two equal.
                periodicite = new Periodicite(num, result.getString("PEI_Lib"));
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return periodicite;
    }

    @Override
    public Periodicite update(Periodicite obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect
                .prepareStatement("UPDATE T_Periodicite_PEI SET PEI_Lib = ? WHERE PEI_Num = ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, obj.getLib());
            pstmt.setInt(2, obj.getNum());
            // The affected row count is not checked: a number with no matching row changes
            // nothing, and obj is returned as it was given.
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public void delete(Periodicite obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Only obj's number is used to pick the row to remove; its label plays no part.
            connect
                .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                .executeUpdate("DELETE FROM T_Periodicite_PEI WHERE PEI_Num = " + obj.getNum());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public List<MyIdentifiant> getListe() {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect
                .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                .executeQuery("SELECT PEI_Num, PEI_Lib FROM T_Periodicite_PEI");

            // Each row becomes one MyIdentifiant, with the number stored through setPeiNum and the
            // label as display text; an empty table gives an empty list.
            while (result.next()) {
                int peiNum = result.getInt("PEI_Num");
                String peiLib = result.getString("PEI_Lib");
                
                final MyIdentifiant myIdPeriodicite = new MyIdentifiant();
                myIdPeriodicite.setPeiNum(peiNum);
                myIdPeriodicite.setAffichage(peiLib);
                listDATA.add(myIdPeriodicite);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        // Unlike the methods above, this exception reaches the caller instead of going through
        // ExceptionManager.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<Periodicite> getListeObj() {
        List<Periodicite> listDATA = new ArrayList<>();
        Periodicite myPeriodicite = new Periodicite();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect
                .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                .executeQuery("SELECT PEI_Num, PEI_Lib FROM T_Periodicite_PEI");
            // A new Periodicite is built for each row, so every list entry is a separate object;
            // if an error occurs partway through, the rows already added are returned.
            while (result.next()) {
                myPeriodicite = new Periodicite(
                    result.getInt("PEI_Num"),
                    result.getString("PEI_Lib") 
                );
                listDATA.add(myPeriodicite);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    @Override
    public Periodicite find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }

    @Override
    public List<Periodicite> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }
    
}
