/*
 * Persists Mandat objects in the T_MANDAT_MAN table of an H2 database through ConnexionH2. Each
 * method that reaches the database opens its own connection, runs one statement, and closes the
 * connection in finally. Any exception is passed to ExceptionManager instead of being thrown, so
 * callers get back a default, unchanged or partial result rather than an error. create writes the
 * lot link as LOT_NUM and copies the generated key into the object's num; update and delete find
 * the row by that num. The read methods rebuild Mandat objects either for one given Lot or for the
 * whole table, and getListeObj resolves each row's lot through the Lot DAO.
 */
package fr.evlanex.gestion.mandat;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MandatDAO implements DAO<Mandat> {
    /*-------------------------------------------------------------------------*/
    /*----------------------- CREATE ------------------------------------------*/
    /*-------------------------------------------------------------------------*/

    
    
    /**
     * create a new to 'Mandat' object using DAO design pattern. In fact, create a
     * new line into 'T_MANDAT_MAN' table into the database.
     *
     * @param obj 'Mandat' type object to create
     * @return See at 'Mandat' type object with a generated id
     */
    @Override
    public Mandat create(Mandat obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            // RETURN_GENERATED_KEYS makes the key generated for the new row readable through
            // getGeneratedKeys after executeUpdate.
            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_MANDAT_MAN ("
                    + "  MAN_NUMMANDAT, MAN_DATESIGNATURE, MAN_DUREE, MAN_DATEDERNIERRENOUV, MAN_DATEFINMANDAT, "
                    + " MAN_MANDATRECHERCHE, LOT_NUM )"
                    + " VALUES (?,?,?,?,?,?,?) ",
                    Statement.RETURN_GENERATED_KEYS);

            pstmt.setString(1, obj.getNumMandat());
            // java.sql.Date.valueOf throws NullPointerException on a null LocalDate. A Mandat
            // filled through its setters has non-null dates, but one built with the full
            // constructor may not. In that case the exception goes to the catch below and no row
            // is inserted.
            pstmt.setDate(2, java.sql.Date.valueOf(obj.getDateSignature()) );
            pstmt.setInt(3, obj.getDuree() );
            pstmt.setDate(4, java.sql.Date.valueOf(obj.getDateDernierRenouv()) );
            pstmt.setDate(5, java.sql.Date.valueOf(obj.getDateFinMandat()) );
            pstmt.setBoolean(6, obj.isMandatRecherche() );
            // A Lot is required. A null lot throws NullPointerException before the insert runs, so
            // num keeps its old value.
            pstmt.setInt(7, obj.getLeLot().getNum() );
            pstmt.executeUpdate();

            ResultSet result = pstmt.getGeneratedKeys();
            // If no key comes back, num keeps its previous value, such as 0 from the no-arg
            // constructor.
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
                // The error is shown, not rethrown. The caller gets obj back either way and can
                // only detect a failed insert from an unchanged num.
                ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }
    
    /**
     * Returns this lot's mandate with the latest signature date. The lot number is bound twice:
     * once in the MAX subquery and once in the outer filter, so a row from another lot with the
     * same date is excluded. For example, a lot with signature dates D1 < D2 yields the D2 row. If
     * several rows of the lot share that date, only the first row returned is used. With no row at
     * all, the result is the no-arg Mandat: num 0, null fields, and selection true.
     */
    public Mandat findLastMandat(Lot leLot) {
        Mandat myMandat = new Mandat();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT MAN_NUM, MAN_NUMMANDAT, MAN_DATESIGNATURE, MAN_DUREE, MAN_DATEDERNIERRENOUV, "
                            + " MAN_DATEFINMANDAT, MAN_MANDATRECHERCHE " +
                            " FROM T_MANDAT_MAN " + 
                            " WHERE MAN_DATESIGNATURE = " + 
                            " ( " + 
                            " SELECT MAX(MAN_DATESIGNATURE) FROM T_MANDAT_MAN WHERE LOT_NUM = ? " +
                            " ) " + 
                            " AND LOT_NUM = ? ");

            pstmt.setInt(1, leLot.getNum());
            pstmt.setInt(2, leLot.getNum());
            
         ResultSet result = pstmt.executeQuery();

            if (result.next()) {
                // A null date column makes toLocalDate throw. The exception is shown and the empty
                // Mandat is returned instead. The lot passed in is attached as is and is not
                // reloaded.
                myMandat = new Mandat(
                        result.getInt("MAN_NUM"),
                        result.getString("MAN_NUMMANDAT"),
                        result.getDate("MAN_DATESIGNATURE").toLocalDate(),
                        result.getInt("MAN_DUREE"),
                        result.getDate("MAN_DATEDERNIERRENOUV").toLocalDate(),
                        result.getDate("MAN_DATEFINMANDAT").toLocalDate(),
                        result.getBoolean("MAN_MANDATRECHERCHE"),
                        leLot
                );
            }
        } catch (Exception e) {
                ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return myMandat;
    }

    /*-------------------------------------------------------------------------*/
    /*----------------------- UPDATE ------------------------------------------*/
    /*-------------------------------------------------------------------------*/

    /**
     * Update an existing 'Mandat' object using DAO design pattern. In fact,
     * update an existing line into 'T_MANDAT_MAN' table into the database.
     * Update tricks updated line with the same id which existing into database.
     *
     * @param obj 'Mandat' type object to update
     * @return See at 'Mandat' type object which has been updated
     */
    @Override
    public Mandat update(Mandat obj) {
        // Rewrites every column except LOT_NUM, so the row keeps its lot even if obj.getLeLot()
        // has changed. The row is selected by obj.getNum(). If no row has that num, nothing
        // changes and nothing is reported, because the count from executeUpdate is not checked.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_MANDAT_MAN "
                    + " SET MAN_NUMMANDAT = ?, MAN_DATESIGNATURE = ?, MAN_DUREE = ?, "
                    + " MAN_DATEDERNIERRENOUV = ?, MAN_DATEFINMANDAT = ?, MAN_MANDATRECHERCHE = ? "
                    + " WHERE MAN_NUM = ? ",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

            pstmt.setString(1, obj.getNumMandat());
            // As in create, a null LocalDate throws here and the update is abandoned in the catch.
            pstmt.setDate(2, java.sql.Date.valueOf(obj.getDateSignature()) );
            pstmt.setInt(3, obj.getDuree() );
            pstmt.setDate(4, java.sql.Date.valueOf(obj.getDateDernierRenouv()) );
            pstmt.setDate(5, java.sql.Date.valueOf(obj.getDateFinMandat()) );
            pstmt.setBoolean(6, obj.isMandatRecherche() );
            pstmt.setInt(7, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
                ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return obj;
    }

    /*-------------------------------------------------------------------------*/
    /*----------------------- DELETE ------------------------------------------*/
    /*-------------------------------------------------------------------------*/

    /**
     * Delete an existing line which refer to 'Mandat' type object into table
     * using DAO design pattern.
     *
     * @param obj 'Mandat' type to delete
     */
    @Override
    public void delete(Mandat obj) {
        // Removes the row whose MAN_NUM equals obj.getNum(). obj itself, including its num, is not
        // altered, and a num matching no row passes silently.
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Metier");

            Statement stmt = connect.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

            String sql = " DELETE FROM T_MANDAT_MAN "
                    + " WHERE MAN_NUM = " + obj.getNum();

            stmt.executeUpdate(sql);

        } catch (Exception e) {
                ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /*-------------------------------------------------------------------------*/
    /*------------------------find  One object liste --------------------------*/
    /*-------------------------------------------------------------------------*/

     @Override
    public Mandat find(String code) {
                throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
        
    }
     
     @Override
    public Mandat find(int num) {
                throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
        
    }

    /*-------------------------------------------------------------------------*/
    /*------------------------Get  liste  obj ----------------------------*/
    /*-------------------------------------------------------------------------*/
    @Override
    public List<Mandat> getListeObj() {
        // Collects every row of the table into a new list. myMandat is only the variable reused
        // for each row's object.
        List<Mandat> liste = new ArrayList();
        Mandat myMandat = new Mandat();

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {

            Connection connect = connexionH2.getConnection("Metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT MAN_NUM, MAN_NUMMANDAT, MAN_DATESIGNATURE, MAN_DUREE, MAN_DATEDERNIERRENOUV, "
                            + " MAN_DATEFINMANDAT, MAN_MANDATRECHERCHE, LOT_NUM " +
                            " FROM T_MANDAT_MAN ");

            ResultSet result = pstmt.executeQuery();

            while (result.next()) {
                // Each row makes a separate Lot lookup through DAOFactory.getLotDAO().find, so n
                // rows lead to n lookups on top of this query.
                myMandat = new Mandat(
                        result.getInt("MAN_NUM"),
                        result.getString("MAN_NUMMANDAT"),
                        result.getDate("MAN_DATESIGNATURE").toLocalDate(),
                        result.getInt("MAN_DUREE"),
                        result.getDate("MAN_DATEDERNIERRENOUV").toLocalDate(),
                        result.getDate("MAN_DATEFINMANDAT").toLocalDate(),
                        result.getBoolean("MAN_MANDATRECHERCHE"),
                        DAOFactory.getLotDAO().find(result.getInt("LOT_NUM") )
                );
                liste.add(myMandat);
            }

        } catch (Exception e) {
                // If a row fails partway, for example on a null date, the list keeps the rows
                // built before it and is still returned.
                ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /*-------------------------------------------------------------------------*/
    /*------------------------Get identifiant Liste ----------------------------*/
    /*-------------------------------------------------------------------------*/

    @Override
    public List<MyIdentifiant> getListe() {
                throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /*-------------------------------------------------------------------------*/
    /*------------------------Get identifiant Liste ----------------------------*/
    /*-------------------------------------------------------------------------*/

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<Mandat> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
   

}
