/*
 * Writes and reads rows of T_PREPARATIONVIREMENTORGANISME_PVG, one row per organisme and period
 * (month, year), and maps them to and from PreparationVirementOrganisme. Each method creates its
 * own ConnexionH2 on the "metier" base, runs one prepared statement and closes the connection in a
 * finally block, so calls share no state and need no set order. Exceptions raised inside the try
 * are passed to ExceptionManager.showException and not rethrown, so each method returns whatever
 * it had built when the error occurred. Journals, and in the list organismes as well, are loaded
 * through DAOFactory while this connection is still open.
 */
package fr.evlanex.gestion.organisme;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.journal.Journal;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Month;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

public class PreparationVirementOrganismeDAO {

    /**
     * Création d'un préparation des virements d'organisme
     */
    public PreparationVirementOrganisme create(PreparationVirementOrganisme obj) {

        // A new wrapper is made on every call, and the finally block closes it whether the insert
        // succeeds or fails.
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            // RETURN_GENERATED_KEYS lets the key assigned by the database be read back after the
            // insert, since PVG_NUM is not in the column list.
            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_PREPARATIONVIREMENTORGANISME_PVG ( " +
                                                               " PVG_MOIS, PVG_ANNEE, PVG_IMPUTATION, JOU_NUM, PER_NUM, PVG_VALIDE, PVG_LOCPARTIS, " +
                                                               " PVG_NBMOIS " +
                                                               " ) " +
                                                               " VALUES (?, ?, ?, ?, ?, ?, ?, ?) ",
                    Statement.RETURN_GENERATED_KEYS);

            // Month and year are stored as plain integers, for example Month.MARCH gives 3; find
            // and getListeObj rebuild them with Month.of and Year.of.
            pstmt.setInt(1, obj.getMois().getValue());
            pstmt.setInt(2, obj.getAnnee().getValue());
            pstmt.setDate(3, Date.valueOf(obj.getImputation()));
            // Only the journal and organisme numbers are stored, so both objects must be set on
            // obj before calling, or the call fails and lands in the catch.
            pstmt.setInt(4, obj.getJournal().getNum());
            pstmt.setInt(5, obj.getOrganisme().getNum());
            pstmt.setBoolean(6, obj.getValide());
            pstmt.setBoolean(7, obj.getLocPartis());
            pstmt.setInt(8, obj.getNbMois());

            pstmt.executeUpdate();

            ResultSet result = pstmt.getGeneratedKeys();

            // The generated key is copied into obj so that later update or delete calls can find
            // this row; if no key comes back, num keeps its previous value.
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
            // On failure obj comes back without a new num, and the error has already been passed
            // to ExceptionManager.
            return obj;
        } finally {
            connexionH2.closeConnection();
        }

        return obj;
    }

    /**
     * Mise à jour des données du préparation
     */
    public PreparationVirementOrganisme update(PreparationVirementOrganisme obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            // Month, year and organisme are not in the SET list, so they stay as they were at
            // creation; the row is matched by PVG_NUM alone.
            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_PREPARATIONVIREMENTORGANISME_PVG " +
                                                               " SET PVG_IMPUTATION = ?, JOU_NUM = ?, PVG_VALIDE = ?, PVG_LOCPARTIS = ?, PVG_NBMOIS = ? " +
                                                               " WHERE PVG_NUM = ? ");

            pstmt.setDate(1, Date.valueOf(obj.getImputation()));
            pstmt.setInt(2, obj.getJournal().getNum());
            pstmt.setBoolean(3, obj.getValide());
            pstmt.setBoolean(4, obj.getLocPartis());
            pstmt.setInt(5, obj.getNbMois());
            // A num that matches no row updates nothing and raises no error.
            pstmt.setInt(6, obj.getNum());

            pstmt.executeUpdate();

            ResultSet result = pstmt.getGeneratedKeys();

            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
            return obj;
        } finally {
            connexionH2.closeConnection();
        }

        return obj;
    }

    /**
     * Suppression d'une préparation par son numéro
     */
    public void delete(PreparationVirementOrganisme obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" DELETE FROM T_PREPARATIONVIREMENTORGANISME_PVG " +
                                                               " WHERE PVG_NUM = ? ");

            // Rows are matched by num only; a num with no row deletes nothing and reports nothing.
            pstmt.setInt(1, obj.getNum());

            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Retourne un préparation de virements organisme par son numéro
     */
    public PreparationVirementOrganisme find(int num) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        // The object is created before the query, so a missing num or a failure still returns a
        // non-null object holding only what the constructor sets; unlike findByPeriode, callers
        // cannot test for null.
        PreparationVirementOrganisme obj = new PreparationVirementOrganisme();

        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" SELECT PVG_MOIS, PVG_ANNEE, PVG_IMPUTATION, JOU_NUM, PER_NUM, PVG_VALIDE, PVG_LOCPARTIS, " +
                                                               " PVG_NBMOIS " +
                                                               " FROM T_PREPARATIONVIREMENTORGANISME_PVG " +
                                                               " WHERE PVG_NUM = ? ");

            pstmt.setInt(1, num);

            //Execution de la requête et récupération des données
            ResultSet rs = pstmt.executeQuery();

            // Only the first row is read.
            if (rs.next()) {

                obj.setNum(num);
                obj.setAnnee(Year.of(rs.getInt("PVG_ANNEE")));
                // Month.of accepts 1 to 12 only; any other stored value throws DateTimeException,
                // which the catch below reports.
                obj.setMois(Month.of(rs.getInt("PVG_MOIS")));

                obj.setImputation(rs.getDate("PVG_IMPUTATION").toLocalDate());

                // The organisme is a bare object carrying only its number, not loaded through
                // OrganismeDAO as getListeObj does; callers needing its other fields must load it
                // themselves.
                Organisme org = new Organisme();
                org.setNum(rs.getInt("PER_NUM"));
                obj.setOrganisme(org);

                // The journal is loaded in full through the journal DAO while this method's
                // connection is still open.
                Journal journal = DAOFactory.getJournalDAO().find(rs.getInt("JOU_NUM"));
                obj.setJournal(journal);

                obj.setValide(rs.getBoolean("PVG_VALIDE"));
                obj.setLocPartis(rs.getBoolean("PVG_LOCPARTIS"));
                obj.setNbMois(rs.getInt("PVG_NBMOIS"));

            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return obj;
    }

    /**
     * Retourne un préparation par la période (année - mois) et l'organisme
     */
    public PreparationVirementOrganisme findByPeriode(Month mois, Year annee, Organisme org) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        // Stays null when no row matches the month, year and organisme, which lets callers check
        // whether a preparation already exists for that period.
        PreparationVirementOrganisme obj = null;

        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement("SELECT PVG_IMPUTATION, JOU_NUM, PVG_NUM, PVG_VALIDE, PVG_LOCPARTIS, PVG_NBMOIS " +
                                                               " FROM T_PREPARATIONVIREMENTORGANISME_PVG " +
                                                               " WHERE PVG_MOIS = ? " +
                                                               " AND PVG_ANNEE = ? " +
                                                               " AND PER_NUM = ? ");

            pstmt.setInt(1, mois.getValue());
            pstmt.setInt(2, annee.getValue());
            pstmt.setInt(3, org.getNum());

            ResultSet rs = pstmt.executeQuery();

            // If several rows share the same period and organisme, only the first one returned is
            // used.
            if (rs.next()) {

                obj = new PreparationVirementOrganisme();

                obj.setNum(rs.getInt("PVG_NUM"));
                // Month, year and organisme come from the arguments rather than from the row, so
                // the result shares the caller's Organisme instance.
                obj.setAnnee(annee);
                obj.setMois(mois);

                obj.setImputation(rs.getDate("PVG_IMPUTATION").toLocalDate());

                obj.setOrganisme(org);

                Journal journal = DAOFactory.getJournalDAO().find(rs.getInt("JOU_NUM"));
                obj.setJournal(journal);

                obj.setValide(rs.getBoolean("PVG_VALIDE"));
                obj.setLocPartis(rs.getBoolean("PVG_LOCPARTIS"));
                obj.setNbMois(rs.getInt("PVG_NBMOIS"));

            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return obj;
    }

    /**
     * Récupération de la liste des préparations des virments d'organismes
     */
    public List<PreparationVirementOrganisme> getListeObj() {

        ConnexionH2 connexionH2 = new ConnexionH2();

        // The list is empty when the table is empty; after a failure it holds the rows read before
        // the error.
        List<PreparationVirementOrganisme> listPVG = new ArrayList<>();

        try {
            Connection connect = connexionH2.getConnection("metier");

            // Only seven columns are selected; locPartis and nbMois are not read, so those fields
            // keep the values the constructor gives them.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PVG_NUM, PVG_MOIS, PVG_ANNEE, PVG_VALIDE, PER_NUM, PVG_IMPUTATION, JOU_NUM " +
                                                               " FROM T_PREPARATIONVIREMENTORGANISME_PVG ");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {

                PreparationVirementOrganisme preparationVirementOrganisme = new PreparationVirementOrganisme();

                preparationVirementOrganisme.setNum(rs.getInt("PVG_NUM"));
                preparationVirementOrganisme.setMois(Month.of(rs.getInt("PVG_MOIS")));
                preparationVirementOrganisme.setAnnee(Year.of(rs.getInt("PVG_ANNEE")));
                preparationVirementOrganisme.setValide(rs.getBoolean("PVG_VALIDE"));

                preparationVirementOrganisme.setImputation(rs.getDate("PVG_IMPUTATION").toLocalDate());

                //Récupération du journal
                preparationVirementOrganisme.setJournal(DAOFactory.getJournalDAO().find(rs.getInt("JOU_NUM")));

                //Récupération de l'organisme
                preparationVirementOrganisme.setOrganisme(DAOFactory.getOrganismeDAO().find(rs.getInt("PER_NUM")));

                // Each row costs two more lookups, a journal find and an organisme find, so the
                // time grows with the number of rows.
                listPVG.add(preparationVirementOrganisme);

            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }


        return listPVG;
    }
}
