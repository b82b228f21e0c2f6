/*
 * Stores and reads contract types (TypeContrat) in the T_TYPECONTRAT_TCO table, through the
 * connection named "metier". Each method that touches the database opens its own ConnexionH2, runs
 * one statement and closes it in finally, so no connection or state is shared between calls. A
 * contract type may point to a Rubrique through RUB_NUM and always to a ModeCalculContrat through
 * MCC_NUM, which the readers turn back into an enum constant by position. Exceptions raised during
 * the database work go to ExceptionManager.showException and are not thrown on, so callers get a
 * null, an unchanged object or a partial list instead of an error. The number lookup and the full
 * list join the rubric table to get its label; the label lookup does not.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.assurance.ModeCalculContrat;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class TypeContratDAO implements DAO<TypeContrat> {

    /**
     * Inserts the label, the rubric number and the mode value, and lets the database assign
     * TCO_NUM. It then copies the generated key into obj. If the insert fails, obj is returned
     * with its num as it was before.
     */
    @Override
    public TypeContrat create(TypeContrat obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_TYPECONTRAT_TCO ("
                    + "  TCO_LIBELLE, RUB_NUM, MCC_NUM "
                    + " ) "
                    + " VALUES (?,?,?) ",
                    Statement.RETURN_GENERATED_KEYS);

            pstmt.setString(1, obj.getLibelle());
            if (obj.getRubrique() != null) {
                pstmt.setInt(2, obj.getRubrique().getNumProp());
            } else {
                // With no rubric, the column is written as SQL NULL. The readers see this as 0
                // through getInt and leave the rubric unset.
                pstmt.setNull(2, Types.NULL);
            }
            // The mode must be set: a null ModeCalculContrat throws NullPointerException here,
            // before executeUpdate, so no row is inserted.
            pstmt.setInt(3, obj.getModeCalculContrat().getValue());
            pstmt.executeUpdate();

            ResultSet result = pstmt.getGeneratedKeys();
            // The first column of the first generated-key row becomes obj.num. If no key row comes
            // back, num keeps its previous value.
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
     * Looks up a contract type by exact label rather than by number. If several rows share the
     * label, only the first row returned is used. Null is returned when nothing matches or the
     * query fails.
     */
    @Override
    public TypeContrat find(String code) {
        TypeContrat tas = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement("SELECT TCO_NUM, TCO_LIBELLE, RUB_NUM, MCC_NUM "
                    + " FROM T_TYPECONTRAT_TCO "
                    + " WHERE TCO_LIBELLE = ? ");

            pstmt.setString(1, code);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                tas = new TypeContrat();
                tas.setNum(rs.getInt("TCO_NUM"));
                tas.setLibelle(rs.getString("TCO_LIBELLE"));

                // getInt returns 0 for SQL NULL, so a missing rubric and a stored 0 both leave the
                // rubric unset. There is no join here, so only the rubric number is filled and its
                // label stays empty.
                if (rs.getInt("RUB_NUM") != 0) {
                    Rubrique rub = new Rubrique();
                    rub.setNumProp(rs.getInt("RUB_NUM"));
                    tas.setRubrique(rub);
                }
                
                // MCC_NUM is stored 1-based: 1 selects values()[0] and 2 selects values()[1]. A 0
                // or NULL gives index -1 and throws ArrayIndexOutOfBoundsException. That exception
                // is caught, so the method returns the object already holding num and label but no
                // mode.
                tas.setModeCalculContrat(ModeCalculContrat.values()[rs.getInt("MCC_NUM") - 1]);

            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return tas;
    }

    @Override
    public TypeContrat find(int num) {
        TypeContrat tas = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            // The LEFT JOIN keeps contract types that have no rubric. For those rows RUB.RUB_NUM
            // and RUB_LIB come back NULL, and the check below skips the rubric.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT TCO_NUM, TCO_LIBELLE, RUB.RUB_NUM, RUB_LIB, MCC_NUM "
                    + " FROM T_TYPECONTRAT_TCO TCO "
                    + " LEFT JOIN T_RUBRIQUE_RUB RUB ON TCO.RUB_NUM = RUB.RUB_NUM "
                    + " WHERE TCO_NUM = ? ");

            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                tas = new TypeContrat();
                tas.setNum(rs.getInt("TCO_NUM"));
                tas.setLibelle(rs.getString("TCO_LIBELLE"));

                if (rs.getInt("RUB_NUM") != 0) {
                    Rubrique rub = new Rubrique();
                    rub.setNumProp(rs.getInt("RUB_NUM"));
                    rub.setLibProp(rs.getString("RUB_LIB"));
                    tas.setRubrique(rub);
                }
                
                // Uses the same 1-based mode mapping as the label lookup. An out-of-range MCC_NUM
                // is caught and leaves the returned object without a mode.
                tas.setModeCalculContrat(ModeCalculContrat.values()[rs.getInt("MCC_NUM") - 1]);

            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return tas;
    }

    /**
     * Writes only the label and the rubric number for the row whose TCO_NUM equals obj.num.
     * MCC_NUM is not in the statement and keeps its stored value. A num that matches no row
     * changes nothing, and obj is returned as given.
     */
    @Override
    public TypeContrat update(TypeContrat obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_TYPECONTRAT_TCO SET "
                    + " TCO_LIBELLE = ?, RUB_NUM = ? "
                    + " WHERE TCO_NUM = ? ");

            pstmt.setString(1, obj.getLibelle());
            if (obj.getRubrique() != null) {
                pstmt.setInt(2, obj.getRubrique().getNumProp());
            } else {
                pstmt.setNull(2, Types.NULL);
            }
            pstmt.setInt(3, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Removes the row whose TCO_NUM equals obj.num. No other field of obj is read.
     */
    @Override
    public void delete(TypeContrat obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" DELETE FROM T_TYPECONTRAT_TCO "
                    + " WHERE TCO_NUM = ? ");
            pstmt.setInt(1, obj.getNum());
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Builds number/label pairs for every contract type. With no ORDER BY, rows come in whatever
     * order the database returns them. An empty table gives an empty list.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        List<MyIdentifiant> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT TCO_NUM, TCO_LIBELLE "
                    + " FROM T_TYPECONTRAT_TCO ");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                MyIdentifiant ident = new MyIdentifiant();
                ident.setNum(rs.getInt("TCO_NUM"));
                ident.setAffichage(rs.getString("TCO_LIBELLE"));
                liste.add(ident);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Loads every contract type, with its rubric label and mode, sorted by TCO_NUM. A failure
     * partway, such as a bad MCC_NUM, ends the loop: the list keeps only the rows added before
     * that row.
     */
    @Override
    public List<TypeContrat> getListeObj() {
        List<TypeContrat> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT TCO_NUM, TCO_LIBELLE, RUB.RUB_NUM, RUB_LIB, MCC_NUM "
                    + " FROM T_TYPECONTRAT_TCO TCO "
                    + " LEFT JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = TCO.RUB_NUM "
                    + " ORDER BY TCO_NUM ");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                TypeContrat tas = new TypeContrat();
                tas.setNum(rs.getInt("TCO_NUM"));
                tas.setLibelle(rs.getString("TCO_LIBELLE"));

                if (rs.getInt("RUB_NUM") != 0) {
                    Rubrique rub = new Rubrique();
                    rub.setNumProp(rs.getInt("RUB_NUM"));
                    rub.setLibProp(rs.getString("RUB_LIB"));
                    tas.setRubrique(rub);
                }

                tas.setModeCalculContrat(ModeCalculContrat.values()[rs.getInt("MCC_NUM") - 1]);
                
                liste.add(tas);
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
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<TypeContrat> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
