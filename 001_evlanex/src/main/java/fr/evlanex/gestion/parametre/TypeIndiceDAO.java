/*
 * Stores index types (TypeIndice), each a number and a label, in T_TYPEINDICE_TPI, using a
 * ConnexionH2 that each working method opens and closes itself. Insert and update pass their
 * values as statement parameters, while the lookup and delete by number append the int straight
 * into the SQL text. Exceptions from the database work go to ExceptionManager.showException and
 * never reach the caller. Results then fall back to defaults: an empty TypeIndice, the unchanged
 * object, or a list of the rows read so far. Lookup by label and the filtered lists throw
 * UnsupportedOperationException.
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

public class TypeIndiceDAO implements DAO<TypeIndice> {

    /**
     * Only the label is inserted; TPI_Num comes from the database and is copied into obj
     * afterwards. If the insert fails, obj.num stays as it was.
     */
    @Override
    public TypeIndice create(TypeIndice obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_TYPEINDICE_TPI (TPI_LIB) VALUES(?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getLib());
            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) { // On itère le resultset pour récuperer l'id auto incrémenter.
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public TypeIndice find(String code) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Unlike the contract-type lookup, this never returns null. When no row has that number, or
     * the query fails, a TypeIndice from the no-arg constructor comes back, so a miss shows only
     * in its fields.
     */
    @Override
    public TypeIndice find(int num) {
        TypeIndice typeIndice = new TypeIndice();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery("SELECT TPI_Num, TPI_LIB FROM T_TYPEINDICE_TPI " + "WHERE TPI_Num = " + num);
            if (result.next()) {
                // The number passed in is reused rather than read back from the row. The two are
                // equal, since the WHERE clause matched on it.
                typeIndice = new TypeIndice(num, result.getString("TPI_LIB"));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return typeIndice;
    }

    /**
     * Rewrites the label of the row whose TPI_Num is obj.num. A number that matches no row changes
     * nothing, and obj is returned unchanged.
     */
    @Override
    public TypeIndice update(TypeIndice obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_TYPEINDICE_TPI SET TPI_LIB = ? "
                    + "WHERE TPI_Num = ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, obj.getLib());
            pstmt.setInt(2, obj.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public void delete(TypeIndice obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate("DELETE FROM T_TYPEINDICE_TPI WHERE TPI_Num = " + obj.getNum());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Each pair stores its number through setTpiNum, not setNum, so consumers must read the
     * index-type number from that field. No ORDER BY is given, so row order is not fixed.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery("SELECT TPI_Num, TPI_LIB FROM T_TYPEINDICE_TPI");
            while (result.next()) {
                int tpiNum = result.getInt("TPI_Num");
                String tpiLib = result.getString("TPI_LIB");
                MyIdentifiant myIdTypeIndice = new MyIdentifiant();
                myIdTypeIndice.setTpiNum(tpiNum);
                myIdTypeIndice.setAffichage(tpiLib);
                listDATA.add(myIdTypeIndice);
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
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Builds full TypeIndice objects with the two-argument constructor. Row order is not fixed,
     * and an empty table yields an empty list.
     */
    @Override
    public List<TypeIndice> getListeObj() {
        List<TypeIndice> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            String selectSQL = "SELECT TPI_Num, TPI_LIB FROM T_TYPEINDICE_TPI";
            PreparedStatement pstmt = connect.prepareStatement(selectSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                TypeIndice myTypeIndice = new TypeIndice(rs.getInt("TPI_Num"), rs.getString("TPI_LIB"));
                listDATA.add(myTypeIndice);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    @Override
    public List<TypeIndice> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
