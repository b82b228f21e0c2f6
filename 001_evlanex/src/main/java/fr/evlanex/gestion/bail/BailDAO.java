/*
 * Reads and writes lease rows of T_BAIL_BAI over the "metier" connection of ConnexionH2. Each
 * method creates its own ConnexionH2 and closes it in finally. Any exception goes to
 * ExceptionManager.showException and is not rethrown, so the caller receives the object unchanged,
 * a default Bail, an empty list or false instead. create fills in the generated number. find
 * returns a person's lease with the latest end date, together with its type and index type.
 * existSuivant tells whether a later lease exists on a lot, and getListe lists lease types. The
 * remaining interface methods throw UnsupportedOperationException.
 */
package fr.evlanex.gestion.bail;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.parametre.TypeBail;
import fr.evlanex.gestion.parametre.TypeIndice;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class BailDAO implements DAO<Bail> {

    @Override
    public Bail create(Bail obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_BAIL_BAI ( "
                    + " BAI_DATESIGNATURE, BAI_DATEDEBUT, BAI_DATEFIN, BAI_EDLSORTIECONFORME, TPB_NUM, "
                    + " BAI_DATERELANCE "
                    + " ) "
                    + " VALUES (?,?,?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);
            // Date.valueOf needs non-null dates; values set through the Bail setters meet this,
            // and the reminder date must have been set before this call.
            pstmt.setDate(1, Date.valueOf(obj.getDateSignature()));
            pstmt.setDate(2, Date.valueOf(obj.getDateDebut()));
            pstmt.setDate(3, Date.valueOf(obj.getDateFin()));
            pstmt.setInt(4, obj.isEdlSortieConformeInt());
            // The lease type must be set; its number is stored as the TPB_NUM reference.
            pstmt.setInt(5, obj.getLeTypeBail().getNum());
            pstmt.setDate(6, Date.valueOf(obj.getDateRelance()));
            pstmt.executeUpdate();
            // Available because RETURN_GENERATED_KEYS was requested; if no key row comes back, obj
            // keeps its previous number.
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // After a failure obj is returned as given, possibly still without a number.
        return obj;
    }

    @Override
    public Bail find(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        // Returned as is when no row matches or an error occurs, with number 0 and null dates.
        Bail myBail = new Bail();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // num is a person number, not a lease number. The joins keep only persons who are
            // tenants, and the subquery limits the result to that person's latest BAI_DATEFIN. If
            // several leases share that date, only the first row is read.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT BAI.BAI_NUM AS BAI_NUM,"
                    + " BAI_DATESIGNATURE,"
                    + " BAI_DATEDEBUT,"
                    + " BAI_DATEFIN, "
                    + " BAI_DATERELANCE,"
                    + " BAI_EDLSORTIECONFORME,"
                    + " TPB.TPB_NUM AS TPB_NUM,"
                    + " TPB_LIB, "
                    + " TPB_PERIODEQUITTANCEMENT,"
                    + " TPB_PERIODICITEREVISION,"
                    + " TPB_DUREE,"
                    + " TPB_PASMAJINDICESAUTO, "
                    + " TPB_RELANCE,"
                    + " TPI.TPI_NUM AS TPI_NUM,"
                    + " TPI_LIB"
                    + " FROM T_BAIL_BAI BAI "
                    + " JOIN T_TYPEBAIL_TPB TPB ON BAI.TPB_NUM = TPB.TPB_NUM "
                    + " JOIN T_TYPEINDICE_TPI TPI ON TPI.TPI_NUM = TPB.TPI_NUM "
                    + " JOIN T_HABITER_HAB HAB ON HAB.BAI_NUM = BAI.BAI_NUM "
                    + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = HAB.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                    + " WHERE PER.PER_NUM = ? "
                    + " AND BAI_DATEFIN IN ("
                    + " SELECT MAX(BAI_DATEFIN)"
                    + " FROM T_BAIL_BAI BAI"
                    + " JOIN T_HABITER_HAB HAB ON HAB.BAI_NUM = BAI.BAI_NUM"
                    + " WHERE PER_NUM = " + num + " ) ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                // The three main dates are read without a null check; a NULL there raises an
                // exception that the catch shows, and the default Bail is returned.
                myBail = new Bail(
                        rs.getInt("BAI_NUM"),
                        rs.getDate("BAI_DATESIGNATURE").toLocalDate(),
                        rs.getDate("BAI_DATEDEBUT").toLocalDate(),
                        rs.getDate("BAI_DATEFIN").toLocalDate(),
                        rs.getBoolean("BAI_EDLSORTIECONFORME"),
                        new TypeBail(rs.getInt("TPB_NUM"),
                                rs.getString("TPB_LIB"),
                                rs.getString("TPB_PERIODEQUITTANCEMENT"),
                                rs.getInt("TPB_PERIODICITEREVISION"),
                                rs.getInt("TPB_DUREE"),
                                rs.getBoolean("TPB_PASMAJINDICESAUTO"),
                                new TypeIndice(rs.getInt("TPI_NUM"),
                                        rs.getString("TPI_LIB")), rs.getInt("TPB_RELANCE")));

                // The constructor has no parameter for the reminder date, so it is set afterwards.
                // A NULL column is passed on as null so that the setter can replace it.
                Date dateRelance = rs.getDate("BAI_DATERELANCE");
                myBail.setDateRelance(dateRelance == null ? null : dateRelance.toLocalDate());
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return myBail;
    }

    /**
     * Returns true when the lot of the given occupancy has a lease starting on or after the
     * occupancy's end-of-notice date; a lease starting on that very day counts.
     */
    public Boolean existSuivant(Habiter obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        boolean descriptif = true;
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT BAI.BAI_NUM "
                    + " FROM T_BAIL_BAI BAI "
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.BAI_NUM = BAI.BAI_NUM "
                    + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = HAB.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                    + " WHERE HAB.LOT_NUM = ? "
                    + " AND BAI_DATEDEBUT >= ? ");
            // Needs obj to have both a lot and an end-of-notice date, or the exception path below
            // returns false.
            pstmt.setInt(1, obj.getLeLot().getNum());
            pstmt.setDate(2, Date.valueOf(obj.getDateFinPreavis()));
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                descriptif = true;
            } else {
                descriptif = false;
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
            // An error is reported as no following lease.
            descriptif = false;
        } finally {
            connexionH2.closeConnection();
        }
        return descriptif;
    }

    @Override
    public Bail update(Bail obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Overwrites every column of the row matching obj's number; a Bail never created keeps
            // number 0, and no row is expected to match it.
            PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_BAIL_BAI "
                    + " SET BAI_DATESIGNATURE = ?, "
                    + " BAI_DATEDEBUT = ?, "
                    + " BAI_DATEFIN = ?, "
                    + " BAI_EDLSORTIECONFORME = ?, "
                    + " TPB_NUM = ?, "
                    + " BAI_DATERELANCE = ? "
                    + " WHERE BAI_NUM = ? ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pstmt.setDate(1, Date.valueOf(obj.getDateSignature()));
            pstmt.setDate(2, Date.valueOf(obj.getDateDebut()));
            pstmt.setDate(3, Date.valueOf(obj.getDateFin()));
            pstmt.setInt(4, obj.isEdlSortieConformeInt());
            pstmt.setInt(5, obj.getLeTypeBail().getNum());
            // As in create, the reminder date must be non-null here.
            pstmt.setDate(6, Date.valueOf(obj.getDateRelance()));
            pstmt.setInt(7, obj.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public void delete(Bail obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Deletes only the row with obj's number and leaves obj itself untouched.
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(" DELETE FROM T_BAIL_BAI "
                            + " WHERE BAI_NUM = " + obj.getNum());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public List<MyIdentifiant> getListe() {
        // Lists lease types, not leases: each type's number goes into MyIdentifiant through
        // setBaiNum and its label becomes the display text, ordered by type number.
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT * "
                            + " FROM T_TYPEBAIL_TPB "
                            + " ORDER BY TPB_NUM ");
            while (result.next()) {
                // The lower-case column names still match, because JDBC looks up column labels
                // without regard to case.
                int num = result.getInt("TPB_num");
                String descriptif = result.getString("TPB_lib");
                MyIdentifiant identifiant = new MyIdentifiant();
                identifiant.setBaiNum(num);
                identifiant.setAffichage(descriptif);
                listDATA.add(identifiant);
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
        // The methods below throw for any argument, so callers must not reach them through the DAO
        // interface.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public Bail find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<Bail> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<Bail> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
