/*
 * Stores and reads occupation records in table T_HABITER_HAB, each linking a tenant, a lot and a
 * lease through the three-part key PER_NUM, LOT_NUM and BAI_NUM. Every method opens its own
 * ConnexionH2, runs one main statement and releases the connection in a finally block, so calls
 * share no state and need no particular order. Failures are never thrown to the caller. They are
 * passed to ExceptionManager.showException, and the method returns what it had at that point: the
 * argument, an empty Habiter, null, a partly filled or empty list, or a default value. The
 * single-record readers rebuild linked objects by calling the other DAOs through DAOFactory, one
 * query each, while the list readers build them directly from one joined query.
 */
package fr.evlanex.gestion.habiter;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeBail;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the generic DAO contract for Habiter. The code-based find, getListeBy and
 * getListeObjBy are declared but throw UnsupportedOperationException, so callers must use the
 * number-based or object-based methods instead.
 */
public class HabiterDAO implements DAO<Habiter> {

    /**
     * Créer un nouveau locataire occupant un lot
     *
     * @param obj
     * @return le locataire occupant
     */
    @Override
    public Habiter create(Habiter obj) {
        // A new ConnexionH2 is created for each call, and the finally block closes it whether the
        // insert succeeds or fails.
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            final Connection connect = connexionH2.getConnection("metier");
            // Columns and placeholders are in the same order as the ten setters below, and that
            // order must be kept when a column is added. Every linked object, date and amount of
            // obj must be non-null. A null object fails on getNum, and Date.valueOf(null) throws a
            // NullPointerException. Either error is caught and reported, and no row is written.
            final PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_HABITER_HAB ( "
                    + " PER_NUM, LOT_NUM, BAI_NUM, IND_NUMINDICEENTREE, IND_NUMDERNIERINDICE, HAB_DATESORTIE, "
                    + " HAB_LOYERENTREE, HAB_LOYERSORTIE, HAB_DATEDEBUTPREAVIS, HAB_DATEFINPREAVIS "
                    + " ) "
                    + " VALUES (?,?,?,?,?,?,?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);
            // Laison avec le locataire
            pstmt.setInt(1, obj.getLeLocataire().getNum());
            // Laison avec le lot
            pstmt.setInt(2, obj.getLeLot().getNum());
            // Liaison avec le bail
            pstmt.setInt(3, obj.getLeBail().getNum());
            // Numéro de l'indice du compteur d'eau à l'entrée
            pstmt.setInt(4, obj.getlIndiceEntree().getNum());
            // Numéro du dernier indice du compteur d'eau
            pstmt.setInt(5, obj.getLeDernierIndice().getNum());
            // Date de sortie
            pstmt.setDate(6, java.sql.Date.valueOf(obj.getDateSortie()));
            // Loyer à l'entrée
            pstmt.setBigDecimal(7, obj.getLoyerEntree().toBigDecimal());
            // Loyer à la sortie
            pstmt.setBigDecimal(8, obj.getLoyerSortie().toBigDecimal());
            // Date de début du préavis
            pstmt.setDate(9, java.sql.Date.valueOf(obj.getDateDebutPreavis()));
            // Date de fin du préavis
            pstmt.setDate(10, java.sql.Date.valueOf(obj.getDateFinPreavis()));
            // If executeUpdate throws, the remaining lines of the try block are skipped, so the
            // lot is marked occupied only after a successful insert.
            pstmt.executeUpdate();
            pstmt.close();
            // The lot's occupied flag is set through the lot DAO in its own call after this
            // connection is closed. A failure there is reported after the habitation row already
            // exists.
            connect.close();
            // Mise à jour du lot
            DAOFactory.getLotDAO().setLotOccupe(obj.getLeLot());
        } catch (final Exception ex) {
            // obj is returned unchanged in every case, so the return value does not show whether
            // the insert took place.
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Modifier un locataire déjà occupant un lot
     *
     * @param obj
     * @return une habitation (occupation d'un lot par locataire)
     */
    @Override
    public Habiter update(Habiter obj) {
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            final Connection connect = connexionH2.getConnection("metier");
            // Only the seven value columns are rewritten. The three key columns serve solely to
            // find the row, so moving a habitation to another tenant, lot or lease is not possible
            // here. A key with no matching row updates zero rows and nothing reports it.
            final PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_HABITER_HAB "
                    + " SET  IND_NUMINDICEENTREE = ?, IND_NUMDERNIERINDICE = ?, HAB_DATESORTIE = ?, "
                    + " HAB_LOYERENTREE = ?, HAB_LOYERSORTIE = ?, HAB_DATEDEBUTPREAVIS = ?, "
                    + " HAB_DATEFINPREAVIS = ? "
                    + " WHERE PER_NUM = ? "
                    + " AND LOT_NUM = ? "
                    + " AND BAI_NUM = ? ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Numéro de l'indice du compteur d'eau à l'entrée
            pstmt.setInt(1, obj.getlIndiceEntree().getNum());
            // Numéro du dernier indice du compteur d'eau
            pstmt.setInt(2, obj.getLeDernierIndice().getNum());
            // Date de sortie
            pstmt.setDate(3, java.sql.Date.valueOf(obj.getDateSortie()));
            // Loyer à l'entrée
            pstmt.setBigDecimal(4, obj.getLoyerEntree().toBigDecimal());
            // Loyer à la sortie
            pstmt.setBigDecimal(5, obj.getLoyerSortie().toBigDecimal());
            // Date de début du préavis
            pstmt.setDate(6, java.sql.Date.valueOf(obj.getDateDebutPreavis()));
            // Date de fin du préavis
            pstmt.setDate(7, java.sql.Date.valueOf(obj.getDateFinPreavis()));
            // Clés primaire
            pstmt.setInt(8, obj.getLeLocataire().getNum());
            // The key values are bound in the same order as the WHERE clause: person, then lot,
            // then lease.
            pstmt.setInt(9, obj.getLeLot().getNum());
            pstmt.setInt(10, obj.getLeBail().getNum());
            pstmt.executeUpdate();
            pstmt.close();
            connect.close();
        } catch (final Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Supprimer un locataire de l'habitation en cours
     *
     * @param obj
     */
    @Override
    public void delete(Habiter obj) {
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            final Connection connect = connexionH2.getConnection("metier");
            // The three key numbers are ints and are concatenated into the SQL text. A combination
            // with no matching row deletes nothing. This method does not touch the lot's occupied
            // flag, unlike create.
            final Statement st = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            st.executeUpdate(" DELETE FROM T_HABITER_HAB "
                    + " WHERE PER_NUM = " + obj.getLeLocataire().getNum()
                    + " AND LOT_NUM = " + obj.getLeLot().getNum()
                    + " AND BAI_NUM = " + obj.getLeBail().getNum());
            connect.close();
        } catch (final Exception e) {
            // Errors are reported, and the caller gets no indication that the row is still
            // present.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Retourner le numéro de copropriété du lot occupé par le locataire
     *
     * @param loc
     * @return un numéro de copropriété ("0" si aucun)
     */
    public String getNumeroCopro(Locataire loc) {
        final ConnexionH2 connexionH2 = new ConnexionH2();
        // "0" is returned when the tenant has no habitation row, or when the query fails before a
        // row is read.
        String numCopro = "0";
        try {
            final Connection connect = connexionH2.getConnection("metier");
            // There is no ORDER BY, so for a tenant with several habitation rows the number comes
            // from whichever row the database returns first.
            final PreparedStatement pstmt = connect.prepareStatement(
                    "SELECT LOT_NUMEROCOPRO FROM T_HABITER_HAB HAB INNER JOIN T_LOT_LOT LOT ON HAB.LOT_NUM=LOT.LOT_NUM WHERE HAB.PER_NUM=?"
            );
            pstmt.setInt(1, loc.getNum());
            final ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                // getString returns null for an SQL NULL, so a lot without a copro number yields
                // null rather than "0".
                numCopro = rs.getString("LOT_NUMEROCOPRO");
            }
        } catch (final Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return numCopro;
    }

    /**
     * Obtenir la liste d'occupation des lots par les locataires
     *
     * @return une List de MyIdentifiant (toute l'habitation disponible)
     */
    @Override
    public List<MyIdentifiant> getListe() {
        // The list stays empty when no row qualifies. When a row fails, it keeps the entries added
        // before the failure.
        final List<MyIdentifiant> listDATA = new ArrayList<>();
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            final Connection connect = connexionH2.getConnection("metier");
            // Inner joins require an existing person, lease and lot. Only active persons on active
            // lots are listed. Sorting ends on PER_NUM, so two people with the same name and first
            // name always come out in the same order.
            final String selectSQL
                    = " SELECT PER.PER_NUM AS num, PER.PER_NOM AS nom, PER.PER_PRENOM AS prenom, "
                    + " LOT.LOT_CODE AS codelot, BAI.BAI_NUM AS numBai "
                    + " FROM T_PERSONNE_PER PER "
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM "
                    + " INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND LOT.LOT_ACTIF = TRUE "
                    + " ORDER BY PER_NOM, PER_PRENOM, PER.PER_NUM ";
            final PreparedStatement pstmt = connect.prepareStatement(selectSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            final ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                final int num = rs.getInt("num");
                final String nom = rs.getString("nom");
                final String prenom = rs.getString("prenom");
                final String codeLot = rs.getString("codelot");
                final int bailNum = rs.getInt("numBai");
                // The entry holds the person number, the lot code and the lease number, which are
                // the three values findBy(num, codeLot, numBail) takes back.
                final MyIdentifiant myIdHabiter = new MyIdentifiant();
                myIdHabiter.setPerNum(num);
                myIdHabiter.setCode(codeLot);
                myIdHabiter.setBaiNum(bailNum);
                // For name N, first name P, lot code L12 and lease 7, the label reads "N P - Lot :
                // L12 - Bail : 7".
                myIdHabiter.setAffichage(nom + " " + prenom + " - Lot : " + codeLot + " - Bail : " + bailNum);
                listDATA.add(myIdHabiter);
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (final Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Retrouver une habitation par le numéro de locataire
     *
     * @param num
     * @return l'habitation (lien entre le lot et le locataire)
     */
    @Override
    public Habiter find(int num) {
        // The method starts from a Habiter built with the no-argument constructor, so callers
        // always get an object, never null, even when nothing matches or the query fails.
        Habiter habiter = new Habiter();
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            final Connection connect = connexionH2.getConnection("metier");
            // The method selects the tenant's row with the latest exit date. The subquery computes
            // that maximum and the outer query keeps the rows equal to it. Rows with a NULL exit
            // date are ignored by both MAX and the equality. If several rows share the maximum
            // date, only the first one returned is used.
            final PreparedStatement pstmt = connect.prepareStatement(" SELECT LOT_NUM, HAB.BAI_NUM AS BAI_NUM, IND_NUMINDICEENTREE, IND_NUMDERNIERINDICE, "
                    + " HAB_DATESORTIE, HAB_LOYERENTREE, HAB_LOYERSORTIE, HAB_DATEDEBUTPREAVIS, HAB_DATEFINPREAVIS "
                    + " FROM T_HABITER_HAB HAB "
                    + " WHERE PER_NUM = ? "
                    + " AND HAB_DATESORTIE = ( "
                    + " SELECT MAX(HAB_DATESORTIE) "
                    + " FROM T_HABITER_HAB "
                    + " WHERE PER_NUM = ? ) "
            );
            // The same tenant number is bound twice, once for the outer filter and once for the
            // subquery.
            pstmt.setInt(1, num);
            pstmt.setInt(2, num);
            final ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                final int lotNum = rs.getInt("LOT_NUM");
                final int numIndiceEntree = rs.getInt("IND_NUMINDICEENTREE");
                final int numDernierIndice = rs.getInt("IND_NUMDERNIERINDICE");
                // toLocalDate on a NULL column throws. The exception is caught before the
                // assignment below runs, so the empty Habiter is returned.
                final LocalDate dateSortie = rs.getDate("HAB_DATESORTIE").toLocalDate();
                final BigDecimalCompta loyerEntree = new BigDecimalCompta(rs.getBigDecimal("HAB_LOYERENTREE"));
                final BigDecimalCompta loyerSortie = new BigDecimalCompta(rs.getBigDecimal("HAB_LOYERSORTIE"));
                final LocalDate dateDebutPreavis = rs.getDate("HAB_DATEDEBUTPREAVIS").toLocalDate();
                final LocalDate dateFinPreavis = rs.getDate("HAB_DATEFINPREAVIS").toLocalDate();
                // Each linked object is loaded by a separate DAO find, one query per object. The
                // lot comes from LOT_NUM and both indices come from their stored numbers.
                habiter = new Habiter(DAOFactory.getLotDAO().find(lotNum),
                        DAOFactory.getLocataireDAO().find(num),
                        DAOFactory.getBailDAO().find(num),
                        DAOFactory.getIndiceDAO().find(numIndiceEntree),
                        DAOFactory.getIndiceDAO().find(numDernierIndice),
                        dateSortie, loyerEntree, loyerSortie, dateDebutPreavis, dateFinPreavis);
            }
            rs.close();
            connect.close();
        } catch (final Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return habiter;
    }

    /**
     * Retrouver une habitation à partir d'un lot
     *
     * @param lot
     * @return l'habitation avec le locataire qui habite le lot
     */
    public Habiter findByLot(Lot lot) {
        // Unlike find, this method returns null when the lot has no current occupant or when the
        // query fails.
        Habiter habiter = null;
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            final Connection connect = connexionH2.getConnection("metier");
            // Three conditions must hold together: the row's exit date is the lot's latest, that
            // date is today or later, and the occupant is active. The maximum is taken over all
            // rows of the lot. If the newest row belongs to an inactive person, or its exit date
            // was yesterday, no row is returned and the lot counts as unoccupied.
            final PreparedStatement pstmt = connect.prepareStatement(" SELECT LOT_NUM, HAB.PER_NUM, HAB.BAI_NUM, IND_NUMINDICEENTREE, IND_NUMDERNIERINDICE, "
                    + " HAB_DATESORTIE, HAB_LOYERENTREE, HAB_LOYERSORTIE, HAB_DATEDEBUTPREAVIS, HAB_DATEFINPREAVIS "
                    + " FROM T_HABITER_HAB HAB INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = HAB.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                    + " WHERE LOT_NUM = ? "
                    + " AND HAB_DATESORTIE = "
                    + " ( "
                    + " SELECT MAX(HAB_DATESORTIE) "
                    + " FROM T_HABITER_HAB "
                    + " WHERE LOT_NUM = ? "
                    + " ) "
                    + " AND HAB_DATESORTIE >= CURRENT_DATE "
                    + " AND PER_ACTIF = TRUE "
            );
            // The lot number fills both the outer filter and the subquery.
            pstmt.setInt(1, lot.getNum());
            pstmt.setInt(2, lot.getNum());
            final ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                final int locNum = rs.getInt("PER_NUM");
                final int numIndiceEntree = rs.getInt("IND_NUMINDICEENTREE");
                final int numDernierIndice = rs.getInt("IND_NUMDERNIERINDICE");
                final LocalDate dateSortie = rs.getDate("HAB_DATESORTIE").toLocalDate();
                final BigDecimalCompta loyerEntree = new BigDecimalCompta(rs.getBigDecimal("HAB_LOYERENTREE"));
                final BigDecimalCompta loyerSortie = new BigDecimalCompta(rs.getBigDecimal("HAB_LOYERSORTIE"));
                final LocalDate dateDebutPreavis = rs.getDate("HAB_DATEDEBUTPREAVIS").toLocalDate();
                final LocalDate dateFinPreavis = rs.getDate("HAB_DATEFINPREAVIS").toLocalDate();
                habiter = new Habiter();
                // The lot passed in is reused as it is and not reloaded, so the result reflects
                // the caller's copy of the lot.
                habiter.setLeLot(lot);
                habiter.setLeLocataire(DAOFactory.getLocataireDAO().find(locNum));
                // The tenant and the lease are both looked up with the PER_NUM read from the row.
                habiter.setLeBail(DAOFactory.getBailDAO().find(locNum));
                habiter.setlIndiceEntree(DAOFactory.getIndiceDAO().find(numIndiceEntree));
                habiter.setLeDernierIndice(DAOFactory.getIndiceDAO().find(numDernierIndice));
                habiter.setDateSortie(dateSortie);
                habiter.setLoyerEntree(loyerEntree);
                habiter.setLoyerSortie(loyerSortie);
                habiter.setDateDebutPreavis(dateDebutPreavis);
                habiter.setDateFinPreavis(dateFinPreavis);
            }
        } catch (final Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return habiter;
    }

    @Override
    public Habiter find(String code) {
        // No lookup by code exists for habitations, and any call ends here with an exception.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Supprimer une habitation à partir des clés primaires
     *
     * @param locNum
     * @param lotNum
     * @param baiNum
     */
    public void delete(int locNum, int lotNum, int baiNum) {
        // This variant runs the same three-part delete as delete(Habiter) using bare numbers, for
        // callers that hold only the key. The lot flag is not changed either.
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            final Connection connect = connexionH2.getConnection("metier");
            final Statement st = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            st.executeUpdate(" DELETE FROM T_HABITER_HAB "
                    + " WHERE PER_NUM = " + locNum
                    + " AND LOT_NUM = " + lotNum
                    + " AND BAI_NUM = " + baiNum);
            connect.close();
        } catch (final Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        // Not available for habitations. Callers must use getListe or getListeObj.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Retrouver une habitation à partir d'un locataire, d'un lot et d'un code de
     * bail
     *
     * @param num
     * @param codeLot
     * @param numBail
     * @return l'habitation par rapport aux critères des paramètres de la
     * fonction
     */
    public Habiter findBy(int num, String codeLot, int numBail) {
        // The method returns this empty Habiter when no row matches the three criteria or when
        // reading fails.
        Habiter habiter = new Habiter();
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            final Connection connect = connexionH2.getConnection("metier");
            // The lot is matched by LOT_CODE rather than by number, so the method accepts the
            // values held by the entries of getListe. The join with T_BAIL_BAI also requires the
            // lease row to exist.
            final String selectSQL
                    = " SELECT LOT.LOT_NUM, HAB.BAI_NUM AS BAI_NUM, IND_NUMINDICEENTREE, IND_NUMDERNIERINDICE, "
                    + " HAB_DATESORTIE, HAB_LOYERENTREE, HAB_LOYERSORTIE, HAB_DATEDEBUTPREAVIS, HAB_DATEFINPREAVIS "
                    + " FROM T_HABITER_HAB HAB "
                    + " JOIN T_BAIL_BAI BAI ON HAB.BAI_NUM = BAI.BAI_NUM "
                    + " JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM "
                    + " WHERE HAB.PER_NUM = ? "
                    + " AND HAB.BAI_NUM = ? "
                    + " AND LOT.LOT_CODE = ? ";
            final PreparedStatement pstmt = connect.prepareStatement(selectSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            pstmt.setInt(1, num);
            pstmt.setInt(2, numBail);
            pstmt.setString(3, codeLot);
            final ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                final int lotNum = rs.getInt("LOT_NUM");
                rs.getInt("BAI_NUM");
                final int numIndiceEntree = rs.getInt("IND_NUMINDICEENTREE");
                final int numDernierIndice = rs.getInt("IND_NUMDERNIERINDICE");
                // A NULL in any of the four date columns throws here, and the still-empty Habiter
                // is returned.
                final LocalDate dateSortie = rs.getDate("HAB_DATESORTIE").toLocalDate();
                final BigDecimalCompta loyerEntree = new BigDecimalCompta(rs.getBigDecimal("HAB_LOYERENTREE"));
                final BigDecimalCompta loyerSortie = new BigDecimalCompta(rs.getBigDecimal("HAB_LOYERSORTIE"));
                final LocalDate dateDebutPreavis = rs.getDate("HAB_DATEDEBUTPREAVIS").toLocalDate();
                final LocalDate dateFinPreavis = rs.getDate("HAB_DATEFINPREAVIS").toLocalDate();
                // The lot, tenant, lease and both indices are loaded through their DAOs, so one
                // match costs five extra queries.
                habiter = new Habiter(DAOFactory.getLotDAO().find(lotNum),
                        DAOFactory.getLocataireDAO().find(num),
                        DAOFactory.getBailDAO().find(num),
                        DAOFactory.getIndiceDAO().find(numIndiceEntree),
                        DAOFactory.getIndiceDAO().find(numDernierIndice),
                        dateSortie, loyerEntree, loyerSortie, dateDebutPreavis, dateFinPreavis);
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (final Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return habiter;
    }

    /**
     * Obtenir la liste détaillée des habitations des locataires et
     * propriétaires actifs
     *
     * @return une List d'Habiter avec bail, locataire, lot et propriétaire
     */
    @Override
    public List<Habiter> getListeObj() {
        // The whole object graph is built from one joined query without further DAO calls. The
        // linked objects therefore hold only the columns selected here.
        final List<Habiter> listDATA = new ArrayList<>();
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Proprietaire pro;
            Locataire loc;
            Lot lot;
            Qualite qua;
            TypePaiement pai;
            final Connection connect = connexionH2.getConnection("Metier");
            final Statement requeteSQL = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // All joins are inner joins. A habitation is listed only if its lot has an owner row,
            // the tenant has a locataire row, the lease has a type, and the tenant has a quality
            // and a payment type. A row missing any of these is silently left out. Both tenant and
            // owner must be active, but the lot's own active flag is not checked here.
            final ResultSet rs = requeteSQL.executeQuery(
                    " SELECT BAI.BAI_NUM, BAI_DATEDEBUT, BAI_DATESIGNATURE, BAI_DATEFIN, BAI_DATERELANCE, "
                    + " BAI.TPB_NUM, TPB_LIB, TPB_DUREE, TPB_RELANCE, HAB_DATESORTIE, HAB.PER_NUM AS LOC_NUM, "
                    + " QUA.QUA_NUM, QUA_LIB, PLOC.PER_NOM AS LOC_Nom, PLOC.PER_PRENOM AS LOC_Prenom, "
                    + " PLOC.PER_EMAIL1 AS LOC_Email1, PLOC.PER_VILLE AS LOC_Ville, PLOC.PER_DOSSIER AS LOC_Dossier, "
                    + " PLOC.PER_CP AS LOC_CP, LOC.LOC_ENVOIQUITTANCESAVISMAIL, LOC.LOC_DEPOTGARANTIEPRO, "
                    + " LOC.LOC_DEPOTGARANTIEAGE, TPP.TPP_NUM, TPP_LIB, LOT.PER_NUM AS PRO_NUM, "
                    + " PPRO.PER_NOM AS PRO_Nom, PPRO.PER_PRENOM AS PRO_Prenom, LOT_CODE, LOT_NUMEROCOPRO, "
                    + " LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_VILLE, LOT_DETECTEURFUMEE, LOT_CP, "
                    + " LOT_DATECONSTRUCTION, HAB.LOT_NUM "
                    + " FROM T_HABITER_HAB HAB "
                    + " JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM "
                    + " JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = HAB.PER_NUM "
                    + " JOIN T_PERSONNE_PER PLOC ON PLOC.PER_NUM = LOC.PER_NUM "
                    + " JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM "
                    + " JOIN T_PERSONNE_PER PPRO ON PPRO.PER_NUM = PRO.PER_NUM "
                    + " JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " JOIN T_TYPEBAIL_TPB TPB ON BAI.TPB_NUM = TPB.TPB_NUM "
                    + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PLOC.QUA_NUM "
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PLOC.TPP_NUM "
                    + " WHERE PLOC.PER_ACTIF = TRUE "
                    + " AND PPRO.PER_ACTIF = TRUE "
                    + " ORDER BY PLOC.PER_NOM, PLOC.PER_PRENOM, LOC_Code ");
            // New objects are created for every row and never shared. Two habitations on the same
            // lot get separate Lot and Proprietaire instances.
            while (rs.next()) {
                pro = new Proprietaire();
                pro.setNum(rs.getInt("PRO_NUM"));
                pro.setNom(rs.getString("PRO_Nom"));
                pro.setPrenom(rs.getString("PRO_Prenom"));
                final Bail bai = new Bail();
                final TypeBail typeBail = new TypeBail();
                bai.setNum(rs.getInt("BAI_NUM"));
                // The other three bail dates, and HAB_DATESORTIE below, must be non-null. toLocalDate
                // on a null date throws, which ends the loop and returns only the rows already read.
                // A NULL reminder date is passed on as null so that the setter can replace it.
                bai.setDateDebut(rs.getDate("BAI_DATEDEBUT").toLocalDate());
                bai.setDateSignature(rs.getDate("BAI_DATESIGNATURE").toLocalDate());
                bai.setDateFin(rs.getDate("BAI_DATEFIN").toLocalDate());
                Date dateRelance = rs.getDate("BAI_DATERELANCE");
                // A NULL reminder date is the only date in this row that does not throw.
                bai.setDateRelance(dateRelance == null ? null : dateRelance.toLocalDate());
                typeBail.setLib(rs.getString("TPB_LIB"));
                typeBail.setNum(rs.getInt("TPB_NUM"));
                typeBail.setRelance(rs.getInt("TPB_RELANCE"));
                // getInt returns 0 for an SQL NULL, so a lease type with no duration or reminder
                // value gets 0.
                typeBail.setDuree(rs.getInt("TPB_DUREE"));
                bai.setLeTypeBail(typeBail);
                loc = new Locataire();
                loc.setNum(rs.getInt("LOC_NUM"));
                loc.setNom(rs.getString("LOC_Nom"));
                loc.setPrenom(rs.getString("LOC_Prenom"));
                loc.setEmail1(rs.getString("LOC_Email1"));
                loc.setCP(rs.getString("LOC_CP"));
                loc.setVille(rs.getString("LOC_Ville"));
                loc.setDossier(rs.getString("LOC_Dossier"));
                loc.setDepotGarantieAge(new BigDecimalCompta(rs.getBigDecimal("LOC_DEPOTGARANTIEAGE")));
                loc.setDepotGarantiePro(new BigDecimalCompta(rs.getBigDecimal("LOC_DEPOTGARANTIEPRO")));
                // getBoolean returns false for an SQL NULL, so a tenant with no setting is treated
                // as not receiving documents by mail.
                loc.setEnvoiQuittancesAvisMail(rs.getBoolean("LOC_ENVOIQUITTANCESAVISMAIL"));
                qua = new Qualite();
                qua.setNum(rs.getInt("QUA_NUM"));
                qua.setLib(rs.getString("QUA_LIB"));
                pai = new TypePaiement();
                pai.setNum(rs.getInt("TPP_NUM"));
                pai.setLib(rs.getString("TPP_LIB"));
                loc.setQualite(qua);
                loc.setTypePaiement(pai);
                lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                // JDBC matches column labels without regard to case, so "LOT_DateConstruction"
                // finds LOT_DATECONSTRUCTION. A NULL year becomes 0.
                lot.setDateConstruction(rs.getInt("LOT_DateConstruction"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setCP(rs.getString("LOT_CP"));
                // A NULL smoke-detector flag reads as false.
                lot.setDetecteurFumee(rs.getBoolean("Lot_DetecteurFumee"));
                lot.setLeProprietaire(pro);
                // Only the exit date, lease, tenant and lot are filled. The indices, rents and
                // notice dates keep whatever the no-argument constructor gives them.
                final Habiter hab = new Habiter();
                hab.setDateSortie(rs.getDate("HAB_DATESORTIE").toLocalDate());
                hab.setLeBail(bai);
                hab.setLeLocataire(loc);
                hab.setLeLot(lot);
                listDATA.add(hab);
            }
            rs.close();
            connect.close();
        } catch (final Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Retourner la liste d'états de lieux (Entrée ou sortie)
     *
     * @param dateDebut
     * @param dateFin
     * @param mode "ENTREES", "SORTIES" ou autre pour les deux
     * @return la liste des habitations entrées et/ou sorties selon le mode
     */
    public List<Habiter> getListeObj(LocalDate dateDebut, LocalDate dateFin, String mode) {
        // The result is empty when nothing falls in the period, and also when dateDebut, dateFin
        // or mode is null, because the thrown exception is reported here.
        final List<Habiter> listDATA = new ArrayList<>();
        final ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Bail bai;
            Proprietaire pro;
            Locataire loc;
            Lot lot;
            final Connection connect = connexionH2.getConnection("Metier");
            // This query also requires an active lot, in addition to an active tenant and an
            // active owner.
            String sql = "SELECT BAI.BAI_NUM, BAI_DATEDEBUT,HAB_DATESORTIE, "
                    + "HAB.PER_NUM AS LOC_NUM,PLOC.PER_NOM AS LOC_Nom, PLOC.PER_PRENOM AS LOC_Prenom, "
                    + "LOT.PER_NUM AS PRO_NUM, PPRO.PER_NOM AS PRO_Nom,PRO_CODE, "
                    + " PPRO.PER_PRENOM AS PRO_Prenom, LOT_CODE, LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_VILLE, "
                    + " LOT_CP, HAB.LOT_NUM,LOC_CODE "
                    + " FROM T_HABITER_HAB HAB "
                    + " JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM "
                    + " JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = HAB.PER_NUM "
                    + " JOIN T_PERSONNE_PER PLOC ON PLOC.PER_NUM = LOC.PER_NUM "
                    + " JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM "
                    + " JOIN T_PERSONNE_PER PPRO ON PPRO.PER_NUM = PRO.PER_NUM "
                    + " JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " WHERE PLOC.PER_ACTIF = TRUE "
                    + " AND PPRO.PER_ACTIF = TRUE "
                    + " AND LOT_ACTIF=TRUE";
            // The branches add two or four placeholders, and the binding chain below must follow
            // the same mode test or the parameter count no longer matches. mode is compared
            // case-sensitively. A null mode throws, which is reported and leaves the list empty.
            if (mode.equals("ENTREES")) {
                // In ENTREES mode only the lease start date is tested. For a period from day A to
                // day B inclusive, a lease starting on day B is listed even if its exit date is
                // far later.
                sql += " AND BAI_DATEDEBUT BETWEEN ? AND ? ";
            } else if (mode.equals("SORTIES")) {
                // In SORTIES mode only the habitation's exit date is tested, so a row with a NULL
                // exit date never qualifies.
                sql += " AND HAB_DATESORTIE BETWEEN ? AND ? ";
            } else {
                // Both bounds are inclusive. In the combined mode a row qualifies if its entry or
                // its exit falls in the period. A habitation matching both conditions is still
                // listed once.
                sql += " AND ( BAI_DATEDEBUT BETWEEN ? AND ? OR HAB_DATESORTIE BETWEEN ? AND ? ) ";
            }
            sql += " ORDER BY PLOC.PER_NOM, PLOC.PER_PRENOM, LOC_Code ";
            // The statement is prepared only after the SQL text is complete, because placeholders
            // cannot be added once it is prepared.
            final PreparedStatement pstmt = connect.prepareStatement(sql);
            if (mode.equals("ENTREES")) {
                // Date.valueOf(null) throws a NullPointerException. Both bounds must therefore be
                // given.
                pstmt.setDate(1, Date.valueOf(dateDebut));
                pstmt.setDate(2, Date.valueOf(dateFin));
            } else if (mode.equals("SORTIES")) {
                pstmt.setDate(1, Date.valueOf(dateDebut));
                pstmt.setDate(2, Date.valueOf(dateFin));
            } else {
                // In the combined mode the same two bounds fill both BETWEEN pairs, in the order
                // entry start, entry end, exit start, exit end.
                pstmt.setDate(1, Date.valueOf(dateDebut));
                pstmt.setDate(2, Date.valueOf(dateFin));
                pstmt.setDate(3, Date.valueOf(dateDebut));
                pstmt.setDate(4, Date.valueOf(dateFin));
            }
            final ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                pro = new Proprietaire();
                pro.setNum(rs.getInt("PRO_NUM"));
                pro.setNom(rs.getString("PRO_Nom"));
                pro.setPrenom(rs.getString("PRO_Prenom"));
                // The label "PRO_Code" resolves to the selected PRO_CODE column because lookup
                // ignores case.
                pro.setCode(rs.getString("PRO_Code"));
                bai = new Bail();
                // The lease carries only its number and start date. A NULL start date throws and
                // stops the loop, which returns the rows already collected.
                bai.setDateDebut(rs.getDate("BAI_DATEDEBUT").toLocalDate());
                bai.setNum(rs.getInt("BAI_NUM"));
                loc = new Locataire();
                loc.setNum(rs.getInt("LOC_NUM"));
                loc.setNom(rs.getString("LOC_Nom"));
                loc.setPrenom(rs.getString("LOC_Prenom"));
                loc.setCode(rs.getString("LOC_Code"));
                lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setLeProprietaire(pro);
                final Habiter hab = new Habiter();
                // A NULL exit date throws here in the same way, even in ENTREES mode, where that
                // date was not part of the filter.
                hab.setDateSortie(rs.getDate("HAB_DATESORTIE").toLocalDate());
                hab.setLeBail(bai);
                hab.setLeLocataire(loc);
                hab.setLeLot(lot);
                listDATA.add(hab);
            }
            rs.close();
            connect.close();
        } catch (final Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Retourner la date de sortie maximale des habitations du lot, hors
     * locataire donné et hors date de sortie maximale par défaut
     *
     * @param lot
     * @param loc
     * @return la dernière date de sortie du lot
     */
    public LocalDate getLastDate(Lot lot, Locataire loc) {
        final ConnexionH2 connexionH2 = new ConnexionH2();
        // UtilForm.DATEMIN is returned when no other habitation of the lot remains after
        // filtering, and also when the query fails.
        LocalDate date = UtilForm.DATEMIN;
        try {
            final Connection connect = connexionH2.getConnection("metier");
            // The subquery drops the lot's rows whose exit date equals UtilForm.DATEMAX and the
            // rows of the given tenant, and then takes the maximum. Example: tenant 3 exits on
            // DATEMAX, tenant 5 on day X, and the given tenant 9 on a later day Y, so the result
            // is day X.
            final PreparedStatement pstmt = connect.prepareStatement(" SELECT MAX(HAB.HAB_DATESORTIE) AS dateMax "
                    + " FROM ( "
                    + " SELECT HAB_DATESORTIE "
                    + " FROM T_HABITER_HAB "
                    + " WHERE LOT_NUM = ? "
                    + " AND HAB_DATESORTIE <> ? "
                    + " AND PER_NUM <> ? "
                    + " ) HAB ");
            pstmt.setInt(1, lot.getNum());
            // UtilForm.DATEMAX is bound as the excluded exit date, so changing that constant
            // changes which rows are skipped.
            pstmt.setDate(2, Date.valueOf(UtilForm.DATEMAX));
            pstmt.setInt(3, loc.getNum());
            final ResultSet rs = pstmt.executeQuery();
            // MAX over an empty set still yields one row holding NULL, so the null check, not
            // rs.next, decides between the found date and DATEMIN.
            if (rs.next()) {
                if (rs.getDate("dateMax") != null) {
                    // Returning from inside the try still runs the finally block, so the
                    // connection wrapper is closed on this path as well.
                    return rs.getDate("dateMax").toLocalDate();
                }
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (final Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return date;
    }

    @Override
    public List<Habiter> getListeObjBy(int num) {
        // Not available for habitations. Callers must use getListeObj with or without a period.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
