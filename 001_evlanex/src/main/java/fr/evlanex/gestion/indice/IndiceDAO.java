/*
 * Reads and writes index rows (year, trimestre, value, type number) in the T_INDICE_IND table of
 * the local H2 "metier" base, and copies missing rows in from a PostgreSQL base. Every method
 * builds its own ConnexionH2, runs its statements and closes the connection in finally, so no
 * connection or state is shared between calls. Exceptions go to ExceptionManager.showException and
 * are not rethrown here, so callers get a default result instead: the input object, an empty
 * Indice, false, or a list holding the rows read so far. majIndices reuses create for each
 * inserted row, and create works through a separate ConnexionH2 instance.
 */
package fr.evlanex.gestion.indice;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.jdbc.ConnexionPostGre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.parametre.TypeIndice;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The class has no fields, so one instance can be reused; each method creates its own connection
 * objects.
 */
public class IndiceDAO implements DAO<Indice>{
    
    /**
     * Inserts without IND_NUM, so the row number is left to the database, and obj is returned as
     * passed, with its num not updated from the insert. obj must carry a non-null valeur and
     * leTypeIndice, or the resulting exception is reported and nothing is written.
     */
    @Override
    public Indice create(Indice obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_INDICE_IND (  IND_ANNEE, IND_TRIMESTRE, IND_VALEUR, TPI_NUM  )  VALUES (?,?,?,?) ",
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            pstmt.setInt(1, obj.getAnnee()); //IND_ANNEE
            pstmt.setInt(2, obj.getTrimestre()); //IND_TRIMESTRE
            pstmt.setBigDecimal(3, obj.getValeur().toBigDecimal()); //IND_VALEUR
            pstmt.setInt(4, obj.getLeTypeIndice().getNum()); //TPI_NUM
            pstmt.executeUpdate();
        }catch(Exception e){
             ExceptionManager.showException(e);
        }
        finally {
            // Runs whether or not the insert succeeded, so the connection is closed on both paths.
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public Indice find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }

    /**
     * Looks up one row by IND_NUM together with its type label. Because the join is an inner join,
     * a row whose TPI_NUM has no match in T_TYPEINDICE_TPI is not found. When no row matches or
     * the query fails, the empty Indice from the default constructor is returned, never null.
     */
    @Override
    public Indice find(int num) {
        Indice myIndice = new Indice ();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(
                            " SELECT IND_NUM, IND_ANNEE, IND_TRIMESTRE, IND_VALEUR, IND.TPI_NUM AS TPI_NUM, TPI_LIB "
                                    + " FROM T_INDICE_IND IND "
                                    + " JOIN T_TYPEINDICE_TPI TPI ON TPI.TPI_NUM = IND.TPI_NUM "
                                    + " WHERE IND_NUM = " + num);
            if (result.next()) {
                myIndice = new Indice(result.getInt("IND_NUM"),
                        result.getInt("IND_ANNEE"),
                        result.getInt("IND_TRIMESTRE"),
                        new BigDecimalCompta(result.getBigDecimal("IND_VALEUR")),
                        new TypeIndice(result.getInt("TPI_NUM"),
                                result.getString("TPI_LIB")));
            }
            
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return myIndice;
    }

    /**
     * Overwrites every column of the row whose IND_NUM equals obj.getNum(). When no row has that
     * number, nothing changes and no error is raised. The parameter order must follow the SET
     * list, with IND_NUM bound last for the WHERE clause.
     */
    @Override
    public Indice update(Indice obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_INDICE_IND SET "
                    + " IND_ANNEE = ?, IND_TRIMESTRE = ?, IND_VALEUR = ?, TPI_NUM = ? "
                    + " WHERE IND_NUM = ? ");
            pstmt.setInt(1, obj.getAnnee()); //IND_ANNEE
            pstmt.setInt(2, obj.getTrimestre()); //IND_TRIMESTRE
            pstmt.setBigDecimal(3, obj.getValeur().toBigDecimal()); //IND_VALEUR
            pstmt.setInt(4, obj.getLeTypeIndice().getNum()); //TPI_NUM
            pstmt.setInt(5, obj.getNum()); //IND_NUM
            pstmt.executeUpdate();
        }catch(Exception e){
             ExceptionManager.showException(e);
        }
        finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Removes by IND_NUM only; no other field of obj is read.
     */
    @Override
    public void delete(Indice obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    "DELETE FROM T_INDICE_IND WHERE IND_NUM = ? ");
            pstmt.setInt(1, obj.getNum()); //IND_NUM
            pstmt.executeUpdate();
        }catch(Exception e){
             ExceptionManager.showException(e);
        }
        finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Reports whether any T_HABITER_HAB row points to this index as its entry index or its last
     * index. The same number is bound to both placeholders, and only the presence of a first row
     * is tested. A query failure yields false.
     */
    public Boolean isUsed(Indice ind) {
        Boolean bol = false;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("SELECT IND_NUMINDICEENTREE,IND_NUMDERNIERINDICE FROM T_HABITER_HAB "
                    + " WHERE IND_NUMINDICEENTREE = ? OR IND_NUMDERNIERINDICE=?");
            pstmt.setInt(1, ind.getNum());
            pstmt.setInt(2, ind.getNum());
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                bol = true;
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return bol;
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }

    /**
     * Builds display entries for every index of type num, newest first (year, then trimestre,
     * descending). The code is the year digits followed by the trimestre digits: annee 12 and
     * trimestre 3 give "123", and the label reads "3 E TRIM 12 - " followed by the value's string
     * form.
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        // Reassigned on each row; these initial values never reach an entry, because entries are
        // only built inside the loop.
        int indNum = 0;
        int annee = 0;
        int trimestre = 0;
        BigDecimalCompta valeur = new BigDecimalCompta(BigDecimal.ZERO);
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(
                            " SELECT IND_NUM, IND_ANNEE, IND_TRIMESTRE, IND_VALEUR "
                                    + " FROM T_INDICE_IND "
                                    + " WHERE TPI_NUM = " + num
                                    + " ORDER BY IND_ANNEE DESC, IND_TRIMESTRE DESC ");
            while (result.next()) {
                indNum = result.getInt("IND_NUM");
                annee = result.getInt("IND_ANNEE");
                trimestre = result.getInt("IND_TRIMESTRE");
                valeur = new BigDecimalCompta(result.getBigDecimal("IND_VALEUR"));
                
                MyIdentifiant myIdentifiantIndice = new MyIdentifiant();
                myIdentifiantIndice.setIndNum(indNum);
                myIdentifiantIndice.setCode(Integer.toString(annee) + Integer.toString(trimestre));
                myIdentifiantIndice.setAffichage(trimestre + " E TRIM " + annee + " - " + valeur);
                listDATA.add(myIdentifiantIndice);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }
    
    /**
     * Uses the same filter and order as getListeBy but returns full Indice objects. The type table
     * is not queried, so each element's leTypeIndice is null and callers must not dereference it.
     */
    @Override
    public List<Indice> getListeObjBy(int num) {
        List<Indice> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY).
                    executeQuery(" SELECT IND_NUM, IND_ANNEE, IND_TRIMESTRE, IND_VALEUR "
                            + " FROM T_INDICE_IND "
                            + " WHERE TPI_NUM = " + num
                            + " ORDER BY IND_ANNEE DESC, IND_TRIMESTRE DESC ");
            while (result.next()) {
                Indice myIndice = new Indice(result.getInt("IND_NUM"),
                        result.getInt("IND_ANNEE"),
                        result.getInt("IND_TRIMESTRE"),
                        new BigDecimalCompta(result.getBigDecimal("IND_VALEUR")),
                        null);
                listDATA.add(myIndice);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Returns all indices with their type label, newest first across every type. The inner join
     * drops rows whose type is missing from T_TYPEINDICE_TPI.
     */
    @Override
    public List<Indice> getListeObj(){
        List<Indice> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT IND_NUM, IND_ANNEE, IND_TRIMESTRE, IND_VALEUR, IND.TPI_NUM AS TPI_NUM, TPI_LIB "
                            + " FROM T_INDICE_IND IND "
                            + " JOIN T_TYPEINDICE_TPI TPI ON TPI.TPI_NUM = IND.TPI_NUM "
                            + " ORDER BY IND_ANNEE DESC, IND_TRIMESTRE DESC ");
            while (result.next()) {
                Indice myIndice = new Indice(result.getInt("IND_NUM"),
                        result.getInt("IND_ANNEE"),
                        result.getInt("IND_TRIMESTRE"),
                        new BigDecimalCompta(result.getBigDecimal("IND_VALEUR")),
                        new TypeIndice(result.getInt("TPI_NUM"),
                                result.getString("TPI_LIB")));
                listDATA.add(myIndice);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }
    
    /**
     * Looks up the row for annee + 1 with the same trimestre and type: annee 7 and trimestre 2
     * fetch year 8, trimestre 2. When that row does not exist or the query fails, an empty Indice
     * is returned.
     */
    public Indice findLastIndice(final int trimestre, final int annee, final int numTypeIndice){
        Indice myIndice = new Indice();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(
                            " SELECT IND_NUM, IND_ANNEE, IND_TRIMESTRE, IND_VALEUR, IND.TPI_NUM AS TPI_NUM, TPI_LIB "
                                    + " FROM T_INDICE_IND IND "
                                    + " JOIN T_TYPEINDICE_TPI TPI ON TPI.TPI_NUM = IND.TPI_NUM "
                                    + " WHERE IND.TPI_NUM = " + numTypeIndice
                                    + " AND IND_ANNEE = " + (annee + 1)
                                    + " AND IND_TRIMESTRE = " + trimestre);
            if (result.next()) {
                myIndice = new Indice(result.getInt("IND_NUM"),
                        result.getInt("IND_ANNEE"),
                        result.getInt("IND_TRIMESTRE"),
                        new BigDecimalCompta(result.getBigDecimal("IND_VALEUR")),
                        new TypeIndice(result.getInt("TPI_NUM"),
                                result.getString("TPI_LIB")));
            }
            
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return myIndice;
    }
    
    // Copie dans la base locale les indices de la base PostgreSQL qui n'y existent pas encore
    public void majIndices(){
        // Opens a PostgreSQL source alongside the local base; both are closed in finally, H2
        // first.
        ConnexionH2 connexionH2 = new ConnexionH2();
        ConnexionPostGre connexionPostGre = new ConnexionPostGre();
        try {
            Connection connectPG= connexionPostGre.getConnection();
            Connection connectMetier= connexionH2.getConnection("metier");
            PreparedStatement pstmt = connectPG.prepareStatement("SELECT \"IND_NUM\", \"IND_ANNEE\", \"IND_TRIMESTRE\", \"IND_VALEUR\", \"TPI_NUM\" "
                    + " FROM \"T_INDICE_IND\" ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()){
                // The count statement is prepared again for each source row. Rows are matched on
                // year, trimestre and type, not on IND_NUM, so the two bases may number the same
                // index differently. The inner join means a source row whose type number is absent
                // locally counts as 0, so an insert is attempted for it.
                PreparedStatement pstmtSelect = connectMetier.prepareStatement("SELECT COUNT(IND_NUM) AS NB FROM T_INDICE_IND IND INNER JOIN T_TYPEINDICE_TPI TPI ON TPI.TPI_NUM = IND.TPI_NUM "
                    + "WHERE IND_ANNEE=? AND IND_TRIMESTRE=? AND TPI.TPI_NUM=?  ");
                pstmtSelect.setInt(1, rs.getInt("IND_ANNEE"));
                pstmtSelect.setInt(2, rs.getInt("IND_TRIMESTRE"));
                pstmtSelect.setInt(3, rs.getInt("TPI_NUM"));
                ResultSet rsSelect = pstmtSelect.executeQuery();
                if (rsSelect.next()){
                    int nb = rsSelect.getInt("NB");
                    if (nb == 0){
                        // Only num is set on the type, which is all create reads from it; the
                        // PostgreSQL IND_NUM is not copied.
                        Indice indice = new Indice();
                        indice.setAnnee(rs.getInt("IND_ANNEE"));
                        indice.setTrimestre(rs.getInt("IND_TRIMESTRE"));
                        indice.setValeur(new BigDecimalCompta(rs.getBigDecimal("IND_VALEUR")));
                        TypeIndice tpi = new TypeIndice();
                        tpi.setNum(rs.getInt("TPI_NUM"));
                        indice.setLeTypeIndice(tpi);
                        // create catches and reports its own failure, so one rejected insert does
                        // not stop the loop. An error in the count query or in the source read
                        // ends the whole sync.
                        create(indice);
                    }
                }
            }
            
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
            connexionPostGre.closeConnection();
        }
    }
}
