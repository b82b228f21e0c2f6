/*
 * Stores and reads rent calls (quittances) in the T_QUITTANCE_QUI table of the "metier" H2
 * database. Each row keeps its amounts, dates and payment status alongside text copies of the lot
 * and tenant fields. Each method that touches the database opens its own ConnexionH2, runs SQL,
 * maps rows onto Appel, Lot, TypeLot, Locataire, AppelDetaille or MyIdentifiant objects, and
 * closes the connection in its finally block. Payment status is held in QUI_ESTREGLEE as 0, 1 or
 * 2. majEstRegleeByReglement recomputes it from settlement lines, and the filters in
 * findCurrentAppels and findQuittanceMoisPrecedent read it back. Exceptions are caught and passed
 * to ExceptionManager, so a failed call returns whatever object it had built before the failure.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reglementLocataire.LigneReglementLocataire;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataire;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * DAO for Appel. The class has no fields, so calls share no state; every database call builds a
 * new ConnexionH2 and releases it before returning.
 */
public class AppelDAO implements DAO<Appel> {

    /**
     * Inserts one quittance row and returns the same obj with its generated number set. The 27
     * placeholders are bound by position in the order of the column list, so adding a column means
     * adding its name, a '?' and a setter at the matching index. Lot, its TypeLot, the tenant and
     * the tenant's Qualite are read through chained getters. If any of them is null, a
     * NullPointerException is thrown before executeUpdate, so no row is written and obj keeps its
     * old number.
     */
    @Override
    public Appel create(Appel obj) {
        Connection connect = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            connect = connexionH2.getConnection("metier");

            // RETURN_GENERATED_KEYS is requested so that the QUI_NUM assigned by the database can
            // be read back below.
            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_QUITTANCE_QUI"
                    + " (  QUI_DATEDEBUT, QUI_DATEFIN,"
                    + " QUI_ESTREVISEAUTO, QUI_ESTREGLEE, QUI_MONTANT, PER_NUM,"
                    + " QUI_DATESOLDEANTERIEUR, QUI_MONTANTSOLDEANTERIEUR, QUI_MONTANTSOLDEAPRESAPPEL,"
                    + " QUI_DATEIMPRESSION, QUI_LIBELLE, QUI_CODELOT, QUI_TYPELOT, QUI_ADRESSELOT1,"
                    + " QUI_ADRESSELOT2, QUI_ADRESSELOT3, QUI_CPLOT, QUI_VILLELOT, QUI_CODELOCATAIRE,"
                    + " QUI_NOMLOCATAIRE, QUI_PRENOMLOCATAIRE, QUI_ADRESSELOCATAIRE1, QUI_ADRESSELOCATAIRE2,"
                    + " QUI_ADRESSELOCATAIRE3, QUI_CPLOCATAIRE, QUI_VILLELOCATAIRE, QUI_QUALITELOCATAIRE"
                    + " )"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", PreparedStatement.RETURN_GENERATED_KEYS);

            // Date.valueOf throws on a null LocalDate, so the start, end, previous-balance and
            // print dates must all be set before create. Because all four are always written here,
            // the find methods can call toLocalDate on them without a null check.
            pstmt.setDate(1, Date.valueOf(obj.getDateDebut()));     // DATEDEBUT
            pstmt.setDate(2, Date.valueOf(obj.getDateFin()));       // DATEFIN
            pstmt.setInt(3, obj.isEstReviseAutoInt());              // ESTREVISEAUTO
            pstmt.setInt(4, obj.isEstReglee());                     // ESTREGLEE
            // In this insert, amounts are sent as text produced by UtilForm from the
            // BigDecimalCompta values. update binds the same columns with setBigDecimal instead.
            pstmt.setString(5, UtilForm.convertBigDecimalComptaToString(obj.getMontant())); // MONTANT
            pstmt.setInt(6, obj.getLocataire().getNum());           // PER_NUM

            pstmt.setDate(7, Date.valueOf(obj.getDateSoldeAnterieur()));    // DATESOLDEANTERIEUR
            pstmt.setString(8, UtilForm.convertBigDecimalComptaToString(obj.getMontantSoldeAnterieur())); // MONTANTSOLDEANTERIEUR
            pstmt.setString(9, UtilForm.convertBigDecimalComptaToString(obj.getMontantSoldeApresAppel())); // MONTANTSOLDEAPRESAPPEL
            pstmt.setDate(10, Date.valueOf(obj.getDateImpression()));    // DATEIMPRESSION

            pstmt.setString(11, obj.getLibelle());                    // LIBELLE
            pstmt.setString(12, obj.getLot().getCode());     // CODELOT
            pstmt.setString(13, obj.getLot().getLeTypeLot().getLib());      // TYPELOT
            pstmt.setString(14, obj.getLot().getAdresse1());         // ADRESSELOT1
            pstmt.setString(15, obj.getLot().getAdresse2());         // ADRESSELOT2
            pstmt.setString(16, obj.getLot().getAdresse3());         // ADRESSELOT3
            pstmt.setString(17, obj.getLot().getCP());               // CPLOT
            pstmt.setString(18, obj.getLot().getVille());            // VILLELOT

            // Tenant name, address and quality come from the ...Quittan getters and are stored as
            // text in this row, not as a reference. The find methods rebuild the lot from these
            // snapshot columns.
            pstmt.setString(19, obj.getLocataire().getCode());           // CODELOCATAIRE
            pstmt.setString(20, obj.getLocataire().getNomQuittan());        // NOMLOCATAIRE
            pstmt.setString(21, obj.getLocataire().getPrenomQuittan());        // PRENOMLOCATAIRE
            pstmt.setString(22, obj.getLocataire().getAdresse1Quittan());    // ADRESSELOCATAIRE1
            pstmt.setString(23, obj.getLocataire().getAdresse2Quittan());    // ADRESSELOCATAIRE2
            pstmt.setString(24, obj.getLocataire().getAdresse3Quittan());    // ADRESSELOCATAIRE3
            pstmt.setString(25, obj.getLocataire().getCPQuittan());          // CPLOCATAIRE
            pstmt.setString(26, obj.getLocataire().getVilleQuittan());       // VILLELOCATAIRE
            pstmt.setString(27, obj.getLocataire().getLaQualiteQuittan().getLib());   // QUALITELOCATAIRE

            pstmt.executeUpdate();

            // The first generated key is the new QUI_NUM. It is written back into obj so the
            // caller can pass obj straight to update, delete or detailsAppel. If no key comes
            // back, obj's number is left unchanged.
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1)); // si besoin num on le sait
            }

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Loads one quittance by QUI_NUM. Unlike the other finders, when no row matches it returns a
     * fresh, empty Appel instead of null, so callers must check the fields rather than compare
     * with null.
     */
    @Override
    public Appel find(int num) {
        Appel appel = new Appel();
        Locataire locataire = new Locataire();
        Qualite qualite = new Qualite();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, QUI_ESTREVISEAUTO, QUI_ESTREGLEE,"
                            + " QUI_MONTANT, QUI.PER_NUM AS PER_NUM, QUI_DATESOLDEANTERIEUR,"
                            + " QUI_MONTANTSOLDEANTERIEUR, QUI_MONTANTSOLDEAPRESAPPEL, QUI_LIBELLE, QUI_CODELOT,"
                            + " QUI_TYPELOT, QUI_ADRESSELOT1, QUI_ADRESSELOT2, QUI_ADRESSELOT3, QUI_CPLOT,"
                            + " QUI_VILLELOT, QUI_CODELOCATAIRE, QUI_NOMLOCATAIRE, QUI_PRENOMLOCATAIRE,"
                            + " QUI_ADRESSELOCATAIRE1, QUI_ADRESSELOCATAIRE2, QUI_ADRESSELOCATAIRE3,"
                            + " QUI_QUALITELOCATAIRE, QUI_CPLOCATAIRE, QUI_VILLELOCATAIRE, QUI_DATEIMPRESSION, PER_NUM"
                            + " FROM T_QUITTANCE_QUI QUI"
                            + " WHERE QUI.QUI_NUM = " + num);
            if (result.next()) {
                qualite.setLib(result.getString("QUI_QUALITELOCATAIRE"));

                // The tenant is reloaded through LocataireDAO, which has its own connection, so
                // appel.getLocataire() reflects the current tenant record. It is not built from
                // the QUI_NOMLOCATAIRE and other snapshot columns.
                locataire = DAOFactory.getLocataireDAO().find(result.getInt("PER_NUM"));
                appel.setLocataire(locataire);
                appel.setNum(result.getInt("QUI_NUM"));
                // toLocalDate is called directly on each date column, so a NULL date in the table
                // would throw. The exception is caught below and the partly filled Appel is
                // returned.
                appel.setDateDebut(result.getDate("QUI_DATEDEBUT").toLocalDate());
                appel.setDateFin(result.getDate("QUI_DATEFIN").toLocalDate());
                // QUI_ESTREVISEAUTO is written as an int by isEstReviseAutoInt and read back here
                // as a boolean. QUI_ESTREGLEE stays an int because it has three states.
                appel.setEstReviseAuto(result.getBoolean("QUI_ESTREVISEAUTO"));
                appel.setEstReglee(result.getInt("QUI_ESTREGLEE"));
                appel.setMontant(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANT")));
                appel.setDateSoldeAnterieur(result.getDate("QUI_DATESOLDEANTERIEUR").toLocalDate());
                appel.setMontantSoldeAnterieur(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANTSOLDEANTERIEUR")));
                appel.setMontantSoldeApresAppel(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANTSOLDEAPRESAPPEL")));
                appel.setDateImpression(result.getDate("QUI_DATEIMPRESSION").toLocalDate());
                appel.setLibelle(result.getString("QUI_LIBELLE"));

                // The Lot and its TypeLot are rebuilt only from the stored text columns. No lot
                // number or other lot data is set, so this lot object cannot be used to look up
                // the live lot record.
                TypeLot typeLot = new TypeLot();
                typeLot.setLib(result.getString("QUI_TYPELOT"));
                Lot lot = new Lot();

                lot.setCode(result.getString("QUI_CODELOT"));
                lot.setAdresse1(result.getString("QUI_ADRESSELOT1"));
                lot.setAdresse2(result.getString("QUI_ADRESSELOT2"));
                lot.setAdresse3(result.getString("QUI_ADRESSELOT3"));
                lot.setCP(result.getString("QUI_CPLOT"));
                lot.setVille(result.getString("QUI_VILLELOT"));
                lot.setLeTypeLot(typeLot);
                appel.setLot(lot);
            }

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return appel;
    }

    /**
     * Finds the quittance of one tenant whose start and end dates both equal the given ones
     * exactly. The joins to T_LOCATAIRE_LOC and T_PERSONNE_PER drop it if the person is not
     * active. It returns null when nothing matches. The Locataire passed in is reused as is, and
     * the dates are taken from the arguments rather than from the row.
     */
    public Appel find(Locataire locataire, LocalDate dateDebut, LocalDate dateFin) {
        Appel appel = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT QUI_NUM, QUI_ESTREVISEAUTO, QUI_ESTREGLEE, QUI_MONTANT, QUI.PER_NUM AS PER_NUM, "
                            + " QUI_DATESOLDEANTERIEUR, QUI_MONTANTSOLDEANTERIEUR, QUI_MONTANTSOLDEAPRESAPPEL, "
                            + " QUI_LIBELLE, QUI_CODELOT, QUI_TYPELOT, QUI_ADRESSELOT1, QUI_ADRESSELOT2, QUI_ADRESSELOT3, "
                            + " QUI_CPLOT, QUI_VILLELOT, QUI_DATEIMPRESSION "
                            + " FROM T_QUITTANCE_QUI QUI "
                            + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = QUI.PER_NUM "
                            + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                            + " WHERE QUI.PER_NUM = " + locataire.getNum()
                            + " AND QUI_DATEDEBUT = '" + Date.valueOf(dateDebut) + " '"
                            + " AND QUI_DATEFIN = '" + Date.valueOf(dateFin) + " '"
                            + " AND PER.PER_ACTIF = TRUE ");
            // When several rows share the same tenant and period, only the first one returned by
            // the database is used.
            if (result.next()) {
                appel = new Appel();
                appel.setNum(result.getInt("QUI_NUM"));
                appel.setLocataire(locataire);
                appel.setDateDebut(dateDebut);
                appel.setDateFin(dateFin);
                appel.setEstReviseAuto(result.getBoolean("QUI_ESTREVISEAUTO"));
                appel.setEstReglee(result.getInt("QUI_ESTREGLEE"));
                appel.setMontant(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANT")));
                appel.setDateSoldeAnterieur(result.getDate("QUI_DATESOLDEANTERIEUR").toLocalDate());
                appel.setMontantSoldeAnterieur(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANTSOLDEANTERIEUR")));
                appel.setMontantSoldeApresAppel(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANTSOLDEAPRESAPPEL")));
                appel.setDateImpression(result.getDate("QUI_DATEIMPRESSION").toLocalDate());
                appel.setLibelle(result.getString("QUI_LIBELLE"));

                TypeLot typeLot = new TypeLot();
                typeLot.setLib(result.getString("QUI_TYPELOT"));
                Lot lot = new Lot();

                lot.setCode(result.getString("QUI_CODELOT"));
                lot.setAdresse1(result.getString("QUI_ADRESSELOT1"));
                lot.setAdresse2(result.getString("QUI_ADRESSELOT2"));
                lot.setAdresse3(result.getString("QUI_ADRESSELOT3"));
                lot.setCP(result.getString("QUI_CPLOT"));
                lot.setVille(result.getString("QUI_VILLELOT"));
                lot.setLeTypeLot(typeLot);
                appel.setLot(lot);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return appel;
    }

    /**
     * Lookup by code is not implemented. Callers going through the DAO interface get an unchecked
     * UnsupportedOperationException.
     */
    @Override
    public Appel find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Rewrites every data column of an existing quittance and returns the same obj. PER_NUM is
     * matched but never changed. If obj's tenant number differs from the one stored on the row, no
     * row matches, nothing is written and no error is raised.
     */
    @Override
    public Appel update(Appel obj
    ) {
        Connection connect = null;
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_QUITTANCE_QUI SET "
                    + " QUI_DATEDEBUT = ?, QUI_DATEFIN = ?, QUI_ESTREVISEAUTO = ?, QUI_ESTREGLEE = ?, "
                    + " QUI_MONTANT = ?, QUI_DATESOLDEANTERIEUR = ?, QUI_MONTANTSOLDEANTERIEUR = ?, "
                    + " QUI_MONTANTSOLDEAPRESAPPEL = ?, QUI_LIBELLE = ?, QUI_CODELOT = ?, QUI_TYPELOT = ?, "
                    + " QUI_ADRESSELOT1 = ?, QUI_ADRESSELOT2 = ?, QUI_ADRESSELOT3 = ?, QUI_CPLOT = ?, "
                    + " QUI_VILLELOT = ?, QUI_CODELOCATAIRE = ?, QUI_NOMLOCATAIRE = ?, QUI_PRENOMLOCATAIRE = ?, "
                    + " QUI_ADRESSELOCATAIRE1 = ?, QUI_ADRESSELOCATAIRE2 = ?, QUI_ADRESSELOCATAIRE3 = ?, "
                    + " QUI_QUALITELOCATAIRE = ?, QUI_CPLOCATAIRE = ?, QUI_VILLELOCATAIRE = ? "
                    + " WHERE PER_NUM = ?"
                    + " AND QUI_NUM = ? ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            // The indices follow the order of the SET list. There QUALITELOCATAIRE (23) comes
            // before CPLOCATAIRE and VILLELOCATAIRE (24, 25), unlike the column order in create,
            // so setter blocks cannot be copied between the two methods unchanged.
            pstmt.setDate(1, Date.valueOf(obj.getDateDebut()));       // DATEDEBUT
            pstmt.setDate(2, Date.valueOf(obj.getDateFin()));       // DATEFIN
            pstmt.setInt(3, obj.isEstReviseAutoInt());         // ESTREVISEAUTO
            pstmt.setInt(4, obj.isEstReglee());               // ESTREGLEE
            // Amounts are bound here as BigDecimal through toBigDecimal, so getMontant and the two
            // balance amounts must be non-null. A null throws before executeUpdate and leaves the
            // row unchanged.
            pstmt.setBigDecimal(5, obj.getMontant().toBigDecimal());              // MONTANT

            pstmt.setDate(6, Date.valueOf(obj.getDateSoldeAnterieur()));     // DATESOLDEANTERIEUR
            pstmt.setBigDecimal(7, obj.getMontantSoldeAnterieur().toBigDecimal());        // MONTANTSOLDEANTERIEUR
            pstmt.setBigDecimal(8, obj.getMontantSoldeApresAppel().toBigDecimal());            // MONTANTSOLDEAPRESAPPEL

            pstmt.setString(9, obj.getLibelle()); // LIBELLE
            pstmt.setString(10, obj.getLot().getCode()); // CODELOT
            pstmt.setString(11, obj.getLot().getLeTypeLot().getLib()); // TYPELOT
            pstmt.setString(12, obj.getLot().getAdresse1());  // ADRESSELOT1
            pstmt.setString(13, obj.getLot().getAdresse2());   // ADRESSELOT2
            pstmt.setString(14, obj.getLot().getAdresse3());    // ADRESSELOT3
            pstmt.setString(15, obj.getLot().getCP());        // CPLOT
            pstmt.setString(16, obj.getLot().getVille());    // VILLELOT

            pstmt.setString(17, obj.getLocataire().getCode());    // CODELOCATAIRE
            pstmt.setString(18, obj.getLocataire().getNomQuittan());    // NOMLOCATAIRE
            pstmt.setString(19, obj.getLocataire().getPrenomQuittan());    // PRENOMLOCATAIRE
            pstmt.setString(20, obj.getLocataire().getAdresse1Quittan()); // ADRESSELOCATAIRE1
            pstmt.setString(21, obj.getLocataire().getAdresse2Quittan()); // ADRESSELOCATAIRE2
            pstmt.setString(22, obj.getLocataire().getAdresse3Quittan()); // ADRESSELOCATAIRE3
            pstmt.setString(23, obj.getLocataire().getLaQualiteQuittan().getLib()); // QUALITELOCATAIRE
            pstmt.setString(24, obj.getLocataire().getCPQuittan());  // CPLOCATAIRE
            pstmt.setString(25, obj.getLocataire().getVilleQuittan());  // VILLELOCATAIRE

            // Parameters 26 and 27 fill the WHERE clause, and both must match for the row to be
            // updated.
            pstmt.setInt(26, obj.getLocataire().getNum());
            pstmt.setInt(27, obj.getNum()); // condition

            pstmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Deletes a quittance by its number. Its lines in T_LIGNEQUITTANCE_LQU are removed first, so
     * no line is left carrying the number of a quittance that no longer exists. Only obj.getNum()
     * is used.
     */
    @Override
    public void delete(Appel obj
    ) {
        Connection connect = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            connect = connexionH2.getConnection("metier");

            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(" DELETE FROM T_LIGNEQUITTANCE_LQU"
                            + " WHERE QUI_NUM = " + obj.getNum());

            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(" DELETE FROM T_QUITTANCE_QUI"
                            + " WHERE QUI_NUM = " + obj.getNum());

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Recomputes QUI_ESTREGLEE for every quittance touched by a settlement. It finds the quittance
     * lines the settlement paid, sums the settlement amounts per quittance, and compares each sum
     * with QUI_MONTANT. Rows 0, 1 and 2 mean unpaid, partly paid and fully paid.
     */
    public void majEstRegleeByReglement(ReglementLocataire reglement) {
        // This guard is needed for SQL validity. With no lines, trimming the last character would
        // leave "IN ( ) GROUP BY", which is not a valid list.
        if (!reglement.getLesLignesReglement().isEmpty()) {
            Connection connect = null;
            ConnexionH2 connexionH2 = new ConnexionH2();
            connect = connexionH2.getConnection("Metier");
            try {
                // The sign comes from the second character of RUB_TYPE: a '-' there makes the paid
                // amount count negatively. The sum takes in every settlement row on the listed
                // quittance lines, from any settlement and not only this one. Lines of the same
                // quittance that are not in the list are not counted.
                String sql = " SELECT SUM(CASE SUBSTR(RUB_TYPE, 2, 1)"
                        + " WHEN '-' THEN - LRE_MONTANTPAYE"
                        + " ELSE LRE_MONTANTPAYE END) AS SUM_REG, QUI.QUI_NUM, QUI_MONTANT"
                        + " FROM T_LIGNEREGLEMENTLOCATAIRE_LRE LRE"
                        + " INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.LQU_NUM = LRE.LQU_NUM"
                        + " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM"
                        + " INNER JOIN T_QUITTANCE_QUI QUI ON LQU.QUI_NUM = QUI.QUI_NUM"
                        + " WHERE LQU.LQU_NUM IN ( ";
                // On récupère les différentes lignes de quittance dont on a réglé une ligne
                for (LigneReglementLocataire ligne : reglement.getLesLignesReglement()) {
                    sql += ligne.getLaLigneQuittance().getNumLigneAppel() + ",";
                }
                // Removes the trailing comma, so "IN ( 4,7," becomes "IN ( 4,7" and the closing
                // parenthesis and GROUP BY follow.
                sql = sql.substring(0, (sql.length() - 1));
                sql += " ) GROUP BY QUI.QUI_NUM ";
                PreparedStatement pstmt = connect.prepareStatement(sql);
                ResultSet rs = pstmt.executeQuery();
                // Pour chaque quittance concernée, on met à jour le champ EstReglee
                while (rs.next()) {
                    // One UPDATE is prepared for each grouped quittance, with the status as
                    // parameter 1 and the quittance number as parameter 2.
                    PreparedStatement pstmt2 = connect.prepareStatement(" UPDATE T_QUITTANCE_QUI SET "
                            + " QUI_ESTREGLEE = ? "
                            + " WHERE QUI_NUM = ? ");
                    // The status starts at 0, which is kept when the paid total is zero or
                    // negative.
                    int estReglee = 0;
                    BigDecimalCompta montantReg = new BigDecimalCompta(rs.getBigDecimal("SUM_REG"));
                    BigDecimalCompta montantAppel = new BigDecimalCompta(rs.getBigDecimal("QUI_MONTANT"));
                    // For a call of 500: a paid total of 500 gives compare 0 and status 2, and 650
                    // gives 1 and status 2. A total of 200 goes to the default branch and, being
                    // above zero, gets 1, while 0 or -30 keeps 0. The switch relies on compareTo
                    // returning exactly 0 or 1 for equal or greater; any other result falls into
                    // the default branch.
                    int compare = montantReg.compareTo(montantAppel);
                    switch (compare) {
                        case 0:
                            estReglee = 2;
                            break;
                        case 1:
                            estReglee = 2;
                            break;
                        default:
                            if (montantReg.compareTo(new BigDecimalCompta(0.0)) == 1) {
                                estReglee = 1;
                            }
                            break;
                    }
                    pstmt2.setInt(1, estReglee);
                    pstmt2.setInt(2, rs.getInt("QUI_NUM"));
                    pstmt2.executeUpdate();
                }
            } catch (Exception ex) {
                ExceptionManager.showException(ex);
            } finally {
                connexionH2.closeConnection();
            }
        }
    }

    /**
     * Returns the total already paid on one quittance, read from V_STATUTLIGNEQUITTANCE. Only
     * RUB_TYPE values exactly 'P-' or 'G-' are subtracted and every other type is added, which is
     * narrower than the second-character test in majEstRegleeByReglement. For example, 400 paid on
     * other types and 50 on 'P-' gives 350.
     */
    public BigDecimalCompta getMontantRegle(Appel appel) {
        BigDecimalCompta montantPaye = new BigDecimalCompta(BigDecimal.ZERO);
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT SUM(CASE (RUB_TYPE)"
                            + " WHEN 'P-' THEN - LRE_MONTANTPAYE"
                            + " WHEN 'G-' THEN - LRE_MONTANTPAYE"
                            + " ELSE LRE_MONTANTPAYE END) AS TOTALPAYE"
                            + " FROM V_STATUTLIGNEQUITTANCE"
                            + " WHERE QUI_NUM = " + appel.getNum());
            if (result.next()) {
                // SUM returns NULL when the quittance has no paid lines. This check keeps the
                // initial zero in that case instead of wrapping a null.
                if (result.getBigDecimal("TOTALPAYE") != null) {
                    montantPaye = new BigDecimalCompta(result.getBigDecimal("TOTALPAYE"));
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return montantPaye;
    }

    /**
     * Finds a fully paid quittance (status 2) of the given tenant whose start and end both lie
     * within the month ending on dateDebut. It returns null when there is none and uses only the
     * first row if several match. The Locataire passed in is attached to the result unchanged.
     */
    public Appel findQuittanceMoisPrecedent(LocalDate dateDebut, Locataire loc) {
        Appel appel = null;
        Qualite qualite = null;

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN,"
                    + " QUI_ESTREVISEAUTO, QUI_ESTREGLEE, QUI_MONTANT, QUI.PER_NUM AS PER_NUM,"
                    + " QUI_DATESOLDEANTERIEUR, QUI_MONTANTSOLDEANTERIEUR, QUI_MONTANTSOLDEAPRESAPPEL,"
                    + " QUI_LIBELLE, QUI_CODELOT, QUI_TYPELOT, QUI_ADRESSELOT1, QUI_ADRESSELOT2,"
                    + " QUI_ADRESSELOT3, QUI_CPLOT, QUI_VILLELOT, QUI_CODELOCATAIRE, QUI_NOMLOCATAIRE,"
                    + " QUI_PRENOMLOCATAIRE, QUI_ADRESSELOCATAIRE1, QUI_ADRESSELOCATAIRE2,"
                    + " QUI_ADRESSELOCATAIRE3, QUI_QUALITELOCATAIRE, QUI_CPLOCATAIRE, QUI_VILLELOCATAIRE,"
                    + " QUI_DATEIMPRESSION, PER_NUM"
                    + " FROM T_QUITTANCE_QUI QUI"
                    + " WHERE QUI.QUI_DATEDEBUT >= ?"
                    + " AND QUI.QUI_DATEFIN <= ?"
                    + " AND QUI_ESTREGLEE = 2" // qui sont payés.
                    + " AND PER_NUM = ? ");
            // minusMonths clamps to the end of a shorter month. A start on day 31 therefore gives
            // a window opening on day 30 of a 30-day previous month.
            LocalDate dateDebutPreced = dateDebut.minusMonths(1);
            pstmt.setDate(1, Date.valueOf(dateDebutPreced));
            // The upper bound is dateDebut itself, so a quittance ending on that day or earlier
            // qualifies. One that runs past it does not.
            pstmt.setDate(2, Date.valueOf(dateDebut));
            pstmt.setInt(3, loc.getNum());

            ResultSet result = pstmt.executeQuery();
            if (result.next()) {
                appel = new Appel();
                qualite = new Qualite();

                qualite.setLib(result.getString("QUI_QUALITELOCATAIRE"));

                appel.setLocataire(loc);
                appel.setNum(result.getInt("QUI_NUM"));
                appel.setDateDebut(result.getDate("QUI_DATEDEBUT").toLocalDate());
                appel.setDateFin(result.getDate("QUI_DATEFIN").toLocalDate());
                appel.setEstReviseAuto(result.getBoolean("QUI_ESTREVISEAUTO"));
                appel.setEstReglee(result.getInt("QUI_ESTREGLEE"));
                appel.setMontant(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANT")));
                appel.setDateSoldeAnterieur(result.getDate("QUI_DATESOLDEANTERIEUR").toLocalDate());
                appel.setMontantSoldeAnterieur(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANTSOLDEANTERIEUR")));
                appel.setMontantSoldeApresAppel(new BigDecimalCompta(result.getBigDecimal("QUI_MONTANTSOLDEAPRESAPPEL")));
                appel.setDateImpression(result.getDate("QUI_DATEIMPRESSION").toLocalDate());
                appel.setLibelle(result.getString("QUI_LIBELLE"));

                TypeLot typeLot = new TypeLot();
                typeLot.setLib(result.getString("QUI_TYPELOT"));
                Lot lot = new Lot();

                lot.setCode(result.getString("QUI_CODELOT"));
                lot.setAdresse1(result.getString("QUI_ADRESSELOT1"));
                lot.setAdresse2(result.getString("QUI_ADRESSELOT2"));
                lot.setAdresse3(result.getString("QUI_ADRESSELOT3"));
                lot.setCP(result.getString("QUI_CPLOT"));
                lot.setVille(result.getString("QUI_VILLELOT"));
                lot.setLeTypeLot(typeLot);
                appel.setLot(lot);
            }

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return appel;
    }

    /**
     * Collects the distinct start dates of quittances flagged for automatic revision
     * (QUI_ESTREVISEAUTO = 1). Each date is wrapped in a GregorianCalendar in the default time
     * zone. There is no ORDER BY, so the list order is whatever the database returns, and a
     * failure yields the dates read so far.
     */
    public ArrayList<Calendar> getListeAppelsAuto() {
        ArrayList listeDates = new ArrayList<Calendar>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT DISTINCT QUI_DATEDEBUT"
                            + " FROM T_QUITTANCE_QUI"
                            + " WHERE QUI_ESTREVISEAUTO = 1 ");

            while (result.next()) {
                Calendar dateDebut = new GregorianCalendar();
                dateDebut.setTime(result.getDate("QUI_DATEDEBUT"));
                listeDates.add(dateDebut);
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listeDates;
    }

    /**
     * Lists unpaid quittances (status 0) of active persons whose start date falls in periode's
     * year and month. Each entry carries the quittance number, the person number and "Nom Prenom"
     * for display. Partly paid quittances (status 1) are left out.
     */
    public ArrayList<MyIdentifiant> findCurrentAppels(Calendar periode) {
        ArrayList listeLocataires = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT QUI_NUM, PER.PER_NUM AS PER_NUM, PER_Nom, QUI_ESTREGLEE, PER_PRENOM"
                            + " FROM T_PERSONNE_PER PER"
                            + " INNER JOIN T_QUITTANCE_QUI QUI ON PER.PER_NUM = QUI.PER_NUM"
                            + " WHERE YEAR(QUI.QUI_DATEDEBUT) = " + periode.get(Calendar.YEAR)
                            + " AND MONTH(QUI.QUI_DATEDEBUT) = " + (periode.get(Calendar.MONTH) + 1)
                            + " AND QUI.QUI_ESTREGLEE = 0 "
                            + " AND PER.PER_ACTIF = TRUE ");

            while (result.next()) {
                MyIdentifiant identifiant = new MyIdentifiant();

                identifiant.setQuiNum(result.getInt("QUI_NUM"));
                identifiant.setPerNum(result.getInt("PER_NUM"));
                identifiant.setAffichage(result.getString("PER_Nom") + " " + result.getString("PER_PRENOM"));

                listeLocataires.add(identifiant);
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listeLocataires;
    }

    /**
     * Listing all quittances as identifiers is not implemented and throws
     * UnsupportedOperationException.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Loading all quittances as objects is not implemented and throws
     * UnsupportedOperationException.
     */
    @Override
    public List<Appel> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Here num is a tenant PER_NUM. The method lists that tenant's quittances, newest start first,
     * then by later end and then by higher number. An entry reads like "N°: 12 - start - end",
     * with both dates formatted by UtilForm. A tenant with no quittances gets an empty list.
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT QUI.QUI_NUM AS QUI_NUM, QUI.QUI_DATEDEBUT AS QUI_DATEDEBUT,"
                            + " QUI.QUI_DATEFIN AS QUI_DATEFIN"
                            + " FROM T_QUITTANCE_QUI QUI"
                            + " WHERE QUI.PER_NUM = " + num
                            + " ORDER BY QUI_DATEDEBUT DESC, QUI_DATEFIN DESC, QUI_NUM DESC "
                    );
            while (result.next()) {
                MyIdentifiant identifiant = new MyIdentifiant();

                int quiNum = result.getInt("QUI_NUM");
                LocalDate dateDebut = result.getDate("QUI_DATEDEBUT").toLocalDate();
                LocalDate dateFin = result.getDate("QUI_DATEFIN").toLocalDate();
                String affichage = "N°: " + quiNum + " - " + UtilForm.convertDateToStringStandardFormat(dateDebut) + " - " + UtilForm.convertDateToStringStandardFormat(dateFin);

                identifiant.setQuiNum(quiNum);
                identifiant.setDateDebut(dateDebut);
                identifiant.setDateFin(dateFin);
                identifiant.setAffichage(affichage);

                listDATA.add(identifiant);
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Loading a tenant's quittances as full Appel objects is not implemented and throws
     * UnsupportedOperationException.
     */
    @Override
    public List<Appel> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Builds the printable details of a call that has no stored snapshot yet. The lot and its
     * owner are read from the live tables through the tenant's T_HABITER_HAB link, and owner,
     * tenant and lot must all be active. The live lot replaces appel.getLot(). If the tenant is
     * linked to several lots, only the first row is used. With no row, an empty AppelDetaille is
     * returned with none of appel's fields copied.
     */
    public AppelDetaille detailsNouvelAppel(Appel appel) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        AppelDetaille appelDetaillee = new AppelDetaille();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery("SELECT PRO.PER_NUM AS NumPro, PER.PER_NOM AS NomPro, PER.PER_PRENOM AS PrenomPro,"
                            + " PRO.PRO_CODE AS CodePro, LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CODE,"
                            + " LOT_CP, LOT_VILLE, TPL_LIB"
                            + " FROM T_LOCATAIRE_LOC LOC"
                            + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = LOC.PER_NUM"
                            + " INNER JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM"
                            + " INNER JOIN T_TYPELOT_TPL TPL ON TPL.TPL_NUM = LOT.TPL_NUM"
                            + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM"
                            + " INNER JOIN T_PERSONNE_PER PER ON PRO.PER_NUM = PER.PER_NUM"
                            + " INNER JOIN T_PERSONNE_PER PER2 ON PER2.PER_NUM = LOC.PER_NUM"
                            + " WHERE LOC.PER_NUM = " + appel.getLocataire().getNum()
                            + " AND PER.PER_ACTIF = TRUE "
                            + " AND PER2.PER_ACTIF = TRUE "
                            + " AND LOT.LOT_ACTIF = TRUE ");
            if (result.next()) {
                Proprietaire proprietaire = new Proprietaire();
                proprietaire.setNum(result.getInt("NumPro"));
                proprietaire.setNom(result.getString("NomPro"));
                proprietaire.setPrenom(result.getString("PrenomPro"));
                proprietaire.setCode(result.getString("CodePro"));

                TypeLot typeLot = new TypeLot();
                typeLot.setLib(result.getString("TPL_LIB"));

                Lot lot = new Lot();
                lot.setAdresse1(result.getString("LOT_ADRESSE1"));
                lot.setAdresse2(result.getString("LOT_ADRESSE2"));
                lot.setAdresse3(result.getString("LOT_ADRESSE3"));
                lot.setCode(result.getString("LOT_CODE"));
                lot.setCP(result.getString("LOT_CP"));
                lot.setVille(result.getString("LOT_VILLE"));
                lot.setLeTypeLot(typeLot);

                // Every other field is copied from appel by reference. Only the lot and the owner
                // come from this query.
                appelDetaillee.setNum(appel.getNum());
                appelDetaillee.setDateDebut(appel.getDateDebut());
                appelDetaillee.setDateFin(appel.getDateFin());
                appelDetaillee.setLocataire(appel.getLocataire());
                appelDetaillee.setLot(lot);
                appelDetaillee.setProprietaire(proprietaire);
                appelDetaillee.setMontant(appel.getMontant());
                appelDetaillee.setMontantSoldeAnterieur(appel.getMontantSoldeAnterieur());
                appelDetaillee.setMontantSoldeApresAppel(appel.getMontantSoldeApresAppel());
                appelDetaillee.setLibelle(appel.getLibelle());
                appelDetaillee.setDateSoldeAnterieur(appel.getDateSoldeAnterieur());
                appelDetaillee.setDateImpression(appel.getDateImpression());
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return appelDetaillee;
    }

    /**
     * Builds the printable details of a stored quittance. The owner comes from
     * V_QUITTANCESDETAILLEES by quittance number, while the lot is the snapshot already carried by
     * appel. When the view has no row for that number, an empty AppelDetaille is returned.
     */
    public AppelDetaille detailsAppel(Appel appel) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        AppelDetaille appelDetaillee = new AppelDetaille();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery("SELECT NUMPRO, NOMPRO, PRENOMPRO, CODEPRO"
                            + " FROM V_QUITTANCESDETAILLEES VQD"
                            + " WHERE VQD.NUMQUI = " + appel.getNum());
            if (result.next()) {
                appelDetaillee.setNum(appel.getNum());
                appelDetaillee.setDateDebut(appel.getDateDebut());
                appelDetaillee.setDateFin(appel.getDateFin());

                Proprietaire proprietaire = new Proprietaire();
                proprietaire.setNum(result.getInt("NUMPRO"));
                proprietaire.setNom(result.getString("NOMPRO"));
                proprietaire.setPrenom(result.getString("PRENOMPRO"));
                proprietaire.setCode(result.getString("CODEPRO"));

                appelDetaillee.setProprietaire(proprietaire);
                appelDetaillee.setLocataire(appel.getLocataire());
                appelDetaillee.setLot(appel.getLot());
                appelDetaillee.setMontant(appel.getMontant());
                appelDetaillee.setMontantSoldeAnterieur(appel.getMontantSoldeAnterieur());
                appelDetaillee.setMontantSoldeApresAppel(appel.getMontantSoldeApresAppel());
                appelDetaillee.setLibelle(appel.getLibelle());
                appelDetaillee.setDateSoldeAnterieur(appel.getDateSoldeAnterieur());
                appelDetaillee.setDateImpression(appel.getDateImpression());
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return appelDetaillee;
    }

    /**
     * Returns the quittances that have no matching accounting entry. Each QUI_NUM in the business
     * database is checked against T_ECRITURE_ECR in the "Compta" database for an ECR_ACTION equal
     * to "QU" followed by the number; for example, quittance 42 is looked up as "QU42". Both
     * connections come from the same ConnexionH2 and are released by one closeConnection call. The
     * result order follows the table scan.
     */
    public List<Appel> getQuittanceSansEcriture() {
        List<Appel> data = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connectMetier = connexionH2.getConnection("Metier");
        Connection connectCompta = connexionH2.getConnection("Compta");
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement(" SELECT QUI_NUM, QUI_NOMLOCATAIRE"
                    + " FROM T_QUITTANCE_QUI ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // find runs before the accounting check, so every quittance is fully loaded,
                // including a LocataireDAO lookup, even when it is then skipped. Each find uses
                // its own ConnexionH2.
                Appel myAppel = find(rs.getInt("QUI_NUM"));
                String libQui = "QU" + rs.getInt("QUI_NUM");
                PreparedStatement pstmt2 = connectCompta.prepareStatement(" SELECT ECR_NUM"
                        + " FROM T_ECRITURE_ECR "
                        + " WHERE ECR_ACTION = ? ");
                pstmt2.setString(1, libQui);
                ResultSet rs2 = pstmt2.executeQuery();
                if (!rs2.next()) {
                    data.add(myAppel);
                }
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return data;
    }

    /**
     * Totals quittance line amounts over lines lying entirely within dateDu to dateAu. Rubric
     * types ending in '+' add and all others subtract; for example, 600 on a '+' type and 50 on
     * another type gives 550. If the query fails before a row is read, the initial zero is
     * returned.
     */
    public BigDecimalCompta quittancementTotalDate(LocalDate dateDu, LocalDate dateAu) {
        BigDecimalCompta nombre = new BigDecimalCompta(0.0);
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT SUM(CASE WHEN RUB.RUB_TYPE LIKE '%+' THEN + LQU_MONTANT"
                    + " ELSE - LQU_MONTANT END) AS Total"
                    + " FROM T_LIGNEQUITTANCE_LQU LQU"
                    + " JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM"
                    + " WHERE LQU_DATEDEBUT >= ? "
                    + " AND LQU_DATEFIN <= ?"
            );
            pstmt.setDate(1, Date.valueOf(dateDu));
            pstmt.setDate(2, Date.valueOf(dateAu));
            ResultSet result = pstmt.executeQuery();
            if (result.next()) {
                nombre = new BigDecimalCompta(result.getBigDecimal("Total"));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return nombre;
    }
}
