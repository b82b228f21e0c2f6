/*
 * Reads and writes TypeSuivi objects in table T_TYPESUIVI_TSU of the "metier" H2 database. Each
 * query method opens its own ConnexionH2 and closes it in a finally block. create writes the
 * generated TSU_NUM back into the object; find(int) and getListeObj rebuild objects from TSU_NUM
 * and TSU_LIBELLE; update and delete match rows on getNum. Errors go to
 * ExceptionManager.showException instead of being thrown, so callers get back the object as it
 * was, null, or a partial list.
 */
package fr.evlanex.gestion.suivi;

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

public class TypeSuiviDAO implements DAO<TypeSuivi> {
  public TypeSuiviDAO() {}

  @Override
  public TypeSuivi create(TypeSuivi obj) {
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");
      PreparedStatement pstmt = connect.prepareStatement(
          "INSERT INTO T_TYPESUIVI_TSU (TSU_LIBELLE) VALUES(?)",
          Statement.RETURN_GENERATED_KEYS);
      pstmt.setString(1, obj.getLibelle());
      pstmt.executeUpdate();
      // The generated key is read from column 1. If no key row comes back, obj keeps whatever num
      // it already had.
      ResultSet result = pstmt.getGeneratedKeys();
      if (result.next()) {
        obj.setNum(result.getInt(1));
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
      // On failure the caller gets back the same object with no new num, so a failed insert can
      // only be spotted through num.
      return obj;
    } finally {
      connexionH2.closeConnection();
    }

    return obj;
  }

  @Override
  public TypeSuivi find(String code) {
    return null;
  }

  @Override
  public TypeSuivi find(int num) {
    // Stays null when no row has this TSU_NUM or when the query throws.
    TypeSuivi type = null;
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect
          .prepareStatement("SELECT TSU_NUM, TSU_LIBELLE FROM T_TYPESUIVI_TSU WHERE TSU_NUM=?");
      pstmt.setInt(1, num);

      ResultSet rs = pstmt.executeQuery();
      if (rs.next()) {
        type = new TypeSuivi();
        // The num comes from the argument rather than the column; the two are equal because of the
        // WHERE clause.
        type.setNum(num);
        type.setLibelle(rs.getString("TSU_LIBELLE"));
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
      return type;
    } finally {
      connexionH2.closeConnection();
    }

    return type;
  }

  @Override
  public TypeSuivi update(TypeSuivi obj) {
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt =
          connect.prepareStatement("UPDATE T_TYPESUIVI_TSU SET TSU_LIBELLE=? WHERE TSU_NUM=? ");
      pstmt.setString(1, obj.getLibelle());
      // If no row matches this num, zero rows change and obj is still returned as if the update
      // worked.
      pstmt.setInt(2, obj.getNum());
      pstmt.executeUpdate();
    } catch (Exception e) {
      ExceptionManager.showException(e);
      return obj;
    } finally {
      connexionH2.closeConnection();
    }

    return obj;
  }

  @Override
  public void delete(TypeSuivi obj) {
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt =
          connect.prepareStatement("DELETE FROM T_TYPESUIVI_TSU WHERE TSU_NUM=? ");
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

  @Override
  public List<TypeSuivi> getListeObj() {
    List<TypeSuivi> liste = new ArrayList<TypeSuivi>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      // Grouping on the key TSU_NUM yields one TypeSuivi per row. The query has no ORDER BY.
      PreparedStatement pstmt = connect.prepareStatement("SELECT TSU.TSU_NUM, TSU_LIBELLE "
          + "FROM T_TYPESUIVI_TSU TSU "
          + "GROUP BY TSU.TSU_NUM ");
      ResultSet rs = pstmt.executeQuery();
      while (rs.next()) {
        TypeSuivi type = new TypeSuivi();
        type.setNum(rs.getInt("TSU_NUM"));
        type.setLibelle(rs.getString("TSU_LIBELLE"));
        liste.add(type);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
      // Rows read before the failure stay in the returned list.
      return liste;
    } finally {
      connexionH2.closeConnection();
    }

    return liste;
  }

  @Override
  public List<TypeSuivi> getListeObjBy(int num) {
    return null;
  }

}
