/*
 * Reads and writes reminder-history types in the T_TYPEHISTORIQUERELANCE_THR table of the "metier"
 * H2 database. Each method creates its own ConnexionH2, runs one SQL statement, maps the THR_NUM
 * and THR_LIB columns, and calls closeConnection in a finally block. Exceptions are passed to
 * ExceptionManager.showException and not rethrown. A failure therefore gives the caller the object
 * it passed in, null, or a partly filled or empty list. Lookup by code and the two filtered list
 * methods return null.
 */
package fr.evlanex.gestion.relances;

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

public class TypeHistoriqueRelanceDAO implements DAO<TypeHistoriqueRelance> {

    @Override
    public TypeHistoriqueRelance create(TypeHistoriqueRelance obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try
        {
            Connection connect = connexionH2.getConnection("metier");
            // Only the label is inserted; the database generates the number, and
            // RETURN_GENERATED_KEYS lets it be read back below.
            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_TYPEHISTORIQUERELANCE_THR (  THR_LIB  )  VALUES (?) ", Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getLib());

            pstmt.executeUpdate();

            ResultSet rs = pstmt.getGeneratedKeys();

            // The first generated key becomes the object's number; if none comes back, num keeps
            // its previous value.
            if (rs.next())
            {
                obj.setNum(rs.getInt(1));
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            // Runs on both success and failure, so every path releases the connection held by this
            // ConnexionH2.
            connexionH2.closeConnection();
        }
        // The same instance is returned, carrying the generated number on success or left
        // unchanged on failure.
        return obj;
    }

    @Override
    public TypeHistoriqueRelance find(String code) {
        // Lookup by code is not supported and always gives null.
        return null;
    }

    @Override
    public TypeHistoriqueRelance find(int num) {
        TypeHistoriqueRelance relance = null;

        ConnexionH2 connexionH2 = new ConnexionH2();
        try
        {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect
                    .prepareStatement(" SELECT THR_LIB, THR_NUM  FROM T_TYPEHISTORIQUERELANCE_THR  WHERE THR_NUM = ? ");
            pstmt.setInt(1, num);
            ResultSet result = pstmt.executeQuery();

            // At most the first row is read; no match or an exception leaves relance as null.
            if (result.next())
            {
                relance = new TypeHistoriqueRelance();
                // JDBC column labels are not case-sensitive, so "THR_Lib" reads the THR_LIB
                // column.
                relance.setLib(result.getString("THR_Lib"));
                relance.setNum(result.getInt("THR_NUM"));
            }
        } catch (Exception e)
        {
            ExceptionManager.showException(e);
        } finally
        {
            connexionH2.closeConnection();
        }
        return relance;
    }

    @Override
    public TypeHistoriqueRelance update(TypeHistoriqueRelance obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try
        {
            Connection connect = connexionH2.getConnection("metier");
            // Only the label changes, keyed by number; a number that matches no row updates
            // nothing and raises no error.
            String updateSQL = " UPDATE T_TYPEHISTORIQUERELANCE_THR SET  THR_Lib = ?  WHERE THR_NUM = ? ";
            PreparedStatement pstmt = connect.prepareStatement(updateSQL, ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            pstmt.setString(1, obj.getLib());
            pstmt.setInt(2, obj.getNum());
            pstmt.executeUpdate();


        } catch (Exception e)
        {
            ExceptionManager.showException(e);
        } finally
        {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public void delete(TypeHistoriqueRelance obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try
        {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" DELETE FROM T_TYPEHISTORIQUERELANCE_THR  WHERE THR_NUM = ? ");
            // Deletion goes by number alone; the object's label plays no part.
            pstmt.setInt(1, obj.getNum());
            pstmt.executeUpdate();
        } catch (Exception e)
        {
            ExceptionManager.showException(e);
        } finally
        {
            connexionH2.closeConnection();
        }

    }

    @Override
    public List<MyIdentifiant> getListe() {
        // Builds light identifiers rather than full objects: the number goes to setThrNum and the
        // label becomes the display text.
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try
        {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect
                    .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT THR_NUM, THR_Lib  FROM T_TYPEHISTORIQUERELANCE_THR ");
            while (result.next())
            {
                MyIdentifiant myIdTypehistoriqueRelance = new MyIdentifiant();
                myIdTypehistoriqueRelance.setThrNum(result.getInt("THR_NUM"));
                myIdTypehistoriqueRelance.setAffichage(result.getString("THR_Lib"));
                listDATA.add(myIdTypehistoriqueRelance);
            }
        } catch (Exception e)
        {
            ExceptionManager.showException(e);
        } finally
        {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        // Filtering by number is not supported and always gives null.
        return null;
    }

    @Override
    public List<TypeHistoriqueRelance> getListeObj() {
        ConnexionH2 connexionH2 = new ConnexionH2();

        List<TypeHistoriqueRelance> liste = new ArrayList<>();
        try
        {
            Connection connect = connexionH2.getConnection("metier");
            // There is no ORDER BY, so the list order is whatever the database returns.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT THR_LIB, THR_NUM  FROM T_TYPEHISTORIQUERELANCE_THR ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                TypeHistoriqueRelance obj = new TypeHistoriqueRelance();
                obj.setNum(rs.getInt("THR_NUM"));
                obj.setLib(rs.getString("THR_LIB"));

                liste.add(obj);
            }

        } catch (Exception e)
        {
            ExceptionManager.showException(e);
        } finally
        {
            connexionH2.closeConnection();
        }

        return liste;
    }

    @Override
    public List<TypeHistoriqueRelance> getListeObjBy(int num) {
        // Filtering by number is not supported and always gives null.
        return null;
    }
}
