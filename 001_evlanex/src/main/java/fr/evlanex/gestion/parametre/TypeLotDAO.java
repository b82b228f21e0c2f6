/*
 * Stores lot types (TypeLot) in T_TYPELOT_TPL, each tied to a category by CTL_NUM, using a
 * ConnexionH2 that each working method opens and closes itself. There are two insert paths: one
 * lets the database number the row and copies the generated key back, the other writes the number
 * the object already holds. Reads differ in depth. The lookup by number joins T_CATEGORIELOT_CTL
 * and fills every field, while both list methods read only number and label, ordered by TPL_POS.
 * Database exceptions are shown through ExceptionManager and not thrown on, so callers get back
 * the given object, a default TypeLot or a partial list.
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

public class TypeLotDAO implements DAO<TypeLot> {

    /**
     * Needs a non-null category: otherwise getLaCategorieLot().getNum() throws
     * NullPointerException before the insert runs, and obj returns with its num unchanged. The
     * apartment flag is written as 1 or 0.
     */
    @Override
    public TypeLot create(TypeLot obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_TYPELOT_TPL ("
                    + "  TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS, CTL_NUM "
                    + " ) "
                    + " VALUES (?,?,?,?,?) ",
                    Statement.RETURN_GENERATED_KEYS);

            pstmt.setString(1, obj.getLib());
            pstmt.setString(2, obj.getCorrespondanceWeb());
            pstmt.setInt(3, obj.isAppartementInt());
            pstmt.setInt(4, obj.getPos());
            pstmt.setInt(5, obj.getLaCategorieLot().getNum());

            pstmt.executeUpdate();

            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Inserts with TPL_NUM taken from obj instead of a generated key, so no key is read back and
     * obj is returned as given. The caller picks the number. The same non-null category rule as
     * create applies.
     */
    public TypeLot createSansIncrement(TypeLot obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_TYPELOT_TPL ("
                    + "  TPL_NUM, TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS, CTL_NUM "
                    + " ) "
                    + " VALUES (?,?,?,?,?,?) ");

            pstmt.setInt(1, obj.getNum());
            pstmt.setString(2, obj.getLib());
            pstmt.setString(3, obj.getCorrespondanceWeb());
            pstmt.setInt(4, obj.isAppartementInt());
            pstmt.setInt(5, obj.getPos());
            pstmt.setInt(6, obj.getLaCategorieLot().getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Returns a default TypeLot (num 0, empty label) rather than null when nothing matches or the
     * query fails.
     */
    @Override
    public TypeLot find(int num) {
        TypeLot typeLot = new TypeLot();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The inner JOIN means a lot type whose CTL_NUM has no matching category row is
            // treated as not found. Both tables have a CTL_NUM column; the alias fixes the label
            // that getInt("CTL_NUM") reads below.
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT TPL_NUM, TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS, "
                            + " TPL.CTL_NUM AS CTL_NUM, CTL_LIB "
                            + " FROM T_TYPELOT_TPL TPL "
                            + " JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM "
                            + " WHERE TPL_NUM = " + num);
            if (result.next()) {
                // getBoolean turns the stored 1 or 0 back into true or false, matching
                // isAppartementInt. The number comes from the argument, which equals TPL_NUM since
                // the WHERE clause matched it.
                typeLot = new TypeLot(num,
                        result.getString("TPL_LIB"),
                        result.getString("TPL_CORRESPONDANCEWEB"),
                        result.getBoolean("TPL_APPARTEMENT"),
                        result.getInt("TPL_POS"),
                        new CategorieLot(result.getInt("CTL_NUM"), result.getString("CTL_LIB")));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return typeLot;
    }

    /**
     * Rewrites every column except the number, for the row where TPL_NUM equals obj.num. Objects
     * built by getListeObj carry no category, so they fail at getLaCategorieLot() before any
     * update runs.
     */
    @Override
    public TypeLot update(TypeLot obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_TYPELOT_TPL SET "
                            + "TPL_LIB = ?"
                            + ", TPL_CORRESPONDANCEWEB= ?"
                            + ", TPL_APPARTEMENT = ?"
                            + ", TPL_POS = ?"
                            + ", CTL_NUM = ?"
                            + " WHERE TPL_NUM = ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, obj.getLib());
            pstmt.setString(2, obj.getCorrespondanceWeb());
            pstmt.setInt(3, obj.isAppartementInt());
            pstmt.setInt(4, obj.getPos());
            pstmt.setInt(5, obj.getLaCategorieLot().getNum());
            pstmt.setInt(6, obj.getNum());
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Deletes by number only; the int is appended to the SQL text, and the other fields of obj are
     * not read.
     */
    @Override
    public void delete(TypeLot obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(" DELETE FROM T_TYPELOT_TPL "
                            + " WHERE TPL_NUM = " + obj.getNum());

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Each pair stores its number through setTplNum rather than setNum. Rows come ordered by
     * TPL_POS, so the list follows position, not label.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT TPL_NUM, TPL_LIB "
                            + " FROM T_TYPELOT_TPL "
                            + " ORDER BY TPL_POS ");
            while (result.next()) {
                int tplNum = result.getInt("TPL_NUM");
                String tplLib = result.getString("TPL_LIB");
                MyIdentifiant myIdTypeLot = new MyIdentifiant();
                myIdTypeLot.setTplNum(tplNum);
                myIdTypeLot.setAffichage(tplLib);
                listDATA.add(myIdTypeLot);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Only TPL_NUM and TPL_LIB are read, so the returned objects keep the no-arg defaults: null
     * web mapping and category, apartment false and pos 0. The rows are still ordered by TPL_POS.
     */
    @Override
    public List<TypeLot> getListeObj() {
        List<TypeLot> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" SELECT TPL_NUM, TPL_LIB "
                    + " FROM T_TYPELOT_TPL "
                    + " ORDER BY TPL_POS ");

            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                TypeLot typeLot = new TypeLot();
                typeLot.setNum(rs.getInt("TPL_NUM"));
                typeLot.setLib(rs.getString("TPL_LIB"));

                liste.add(typeLot);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public TypeLot find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<TypeLot> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
