/*
 * Builds billing calls (Appel objects) and related figures from the business H2 database for the
 * call-editing screens. getListeAppelByEditionAppels first selects the quittance headers for one
 * month and year, filtered by a FiltreEditionAppel. For each header it runs a second query for the
 * lines and a third to add up organisation-paid amounts, assembling objects through objAppel and
 * objLigneAppel. The other query methods return a quittance count, per-month totals split into
 * rent, provisions and other, and a display list of one person's quittances. Each query method
 * opens its own ConnexionH2, reports exceptions through ExceptionManager and closes the connection
 * in finally, so callers get a default or partial result rather than an exception.
 */
package fr.evlanex.gestion.editionDesAppels;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements DAO<Appel> in name only, since every inherited operation throws; all real work is
 * done by the specific query methods, two of which are static.
 */
public class EditionDesAppelsDAO implements DAO<Appel> {

    /**
     * Returns the calls for the filter's month and year, ordered by the tenant surname and first
     * name stored on the quittance. Only persons with PER_ACTIF true are included. On an exception
     * the list holds the calls completed before the failure, and it is returned after the error
     * has been shown.
     */
    public static List<Appel> getListeAppelByEditionAppels(FiltreEditionAppel parametresEdition) {
        List<Appel> lesAppels = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Metier");
            PreparedStatement pstmt;
            ResultSet rs;

            // On récupère la liste des quittances du mois/année de quittancement
            String sql = "SELECT " +
                    "\tQUI_Num," +
                    "\tQUI_DateDebut," +
                    "\tQUI_DateFin," +
                    "\tQUI_EstReviseAuto," +
                    "\tQUI_EstReglee," +
                    "\tQUI_Montant," +
                    "\tQUI.PER_Num," +
                    "\tQUI_DateSoldeAnterieur," +
                    "\tQUI_MontantSoldeAnterieur," +
                    "\tQUI_MontantSoldeApresAppel," +
                    "\tQUI_DateImpression," +
                    "\tQUI_Libelle," +
                    "\tQUI_CodeLot," +
                    "\tQUI_TypeLot," +
                    "\tQUI_AdresseLot1," +
                    "\tQUI_AdresseLot2," +
                    "\tQUI_AdresseLot3," +
                    "\tQUI_CpLot," +
                    "\tQUI_VilleLot," +
                    "\tQUI_CodeLocataire," +
                    "\tQUI_NomLocataire," +
                    "\tQUI_PrenomLocataire," +
                    "\tQUI_AdresseLocataire1," +
                    "\tQUI_AdresseLocataire2," +
                    "\tQUI_AdresseLocataire3," +
                    "\tQUI_CpLocataire," +
                    "\tQUI_VilleLocataire," +
                    "\tQUI_QualiteLocataire," +
                    "\tLOC_MoisQuittancement, " +
                    " PER_Dossier, " +
                    " PER_Email1" +
                    " FROM " +
                    "\tT_Quittance_QUI QUI " +
                    "\tINNER JOIN T_Locataire_LOC LOC ON LOC.PER_Num = QUI.PER_Num " +
                    "\tINNER JOIN T_Personne_PER PER ON QUI.PER_Num = PER.PER_Num" +
                    " WHERE " +
                    "\tQUI_DateDebut LIKE ? AND PER_ACTIF=TRUE ";
            // Mail-only is tested first, so if both flags are true only mail senders are kept. If
            // neither flag is set, there is no condition on the sending mode.
            if (parametresEdition.isUniquementParMail()){
                //seulement les mails
                sql += " AND LOC_ENVOIQUITTANCESAVISMAIL=true ";
            } else if (parametresEdition.isUniquementParCourrier()) {
                sql += " AND LOC_ENVOIQUITTANCESAVISMAIL=false ";
            }
            // The ORDER BY clause is appended only after the optional conditions, because it must
            // follow the whole WHERE clause.
            sql += " ORDER BY QUI_NomLocataire, QUI_PrenomLocataire";
            pstmt = connect.prepareStatement(sql);
            // The start date is matched with LIKE against a year-month prefix. %02d pads the
            // month, so month 3 becomes "-03-%" after the year and matches any day of that month
            // in yyyy-mm-dd text. Without padding, "-3-%" would match nothing.
            pstmt.setString(1, parametresEdition.getAnneeQuittancement() + "-" +
                    String.format("%02d", parametresEdition.getMoisQuittancement()) + "-%");
            rs = pstmt.executeQuery();

            //Boucle sur les quittances
            while (rs.next()) {
                // objAppel reads the header columns of the current row of rs and also loads the
                // tenant through the tenant DAO.
                Appel appel = objAppel(rs);

                // On va chercher les lignes de quittances de l'appel en cours
                pstmt = connect.prepareStatement(
                        "SELECT " +
                                "\tLQU_Num," +
                                "\tLQU_LibClient," +
                                "\tLQU_Montant," +
                                "\tLQU_DateDebut," +
                                "\tLQU_DateFin," +
                                "\tLQU.RUB_Num, " +

                                "\tRUB_Lib, " +
                                "\tRUB_Type,  " +
                                "\tRUB_Pourcentage,  " +
                                "\tRUB_TauxTVA,  " +
                                "\tRUB_MontantParDefaut,   " +
                                "\tRUB_QuittanceOuReddition,    " +
                                "RUB_CompteGeneral,    " +
                                "RUB_CodeImpots,    " +
                                "RUB_CodeImpotsSCI,    " +
                                "RUB_Augmenter,    " +
                                "RUB_Indemnites," +
                                " RUB_SELECTIONNEE " +
                                "FROM " +
                                "\tT_LigneQuittance_LQU LQU " +
                                "    INNER JOIN T_Rubrique_RUB RUB ON RUB.RUB_Num = LQU.RUB_Num " +
                                "WHERE LQU.QUI_Num =?");
                // Lines are linked to the quittance number of the current outer row.
                pstmt.setInt(1, rs.getInt("QUI_Num"));
                ResultSet result2 = pstmt.executeQuery();

                // On crée ensuite les objets LigneAppel
                while (result2.next()) {
                    // Each line carries a reference to its parent appel. Lines are appended in
                    // whatever order the database returns them, since this query has no ORDER BY.
                    LigneAppel ligneAppel = objLigneAppel(result2, appel);

                    appel.getLesLignesAppel().add(ligneAppel);
                }

                //on va chercher les montants versés par orga pour la personne principale
                pstmt = connect.prepareStatement("SELECT LOC_MONTANTVERSEPARORGA FROM " +
                        "\tT_LOCATAIRE_LOC LOC INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM " +
                        "WHERE PER.PER_PERPRINCIPALE=? AND LOC_AGENCEPAYEEPARORGA=TRUE ");
                // The quittance's person number is matched against PER_PERPRINCIPALE. This gathers
                // the organisation-paid amounts of every tenant whose principal person is this
                // one, but only for tenants flagged LOC_AGENCEPAYEEPARORGA.
                pstmt.setInt(1,rs.getInt("PER_NUM"));
                ResultSet rs3 = pstmt.executeQuery();
                while (rs3.next()) {
                    // Each row adds to the tenant's current amount. For example, two rows of 120
                    // and 80 raise it by 200, and no rows leave it unchanged.
                    appel.getLocataire().setMontantVerseParOrga(appel.getLocataire().getMontantVerseParOrga().add(rs3.getBigDecimal("LOC_MONTANTVERSEPARORGA")));
                }

                lesAppels.add(appel);
            }

            // Returning inside try still runs the finally block, so the connection is closed on
            // both the normal and the error path.
            return lesAppels;

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
            return lesAppels;
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Maps the current quittance row to an Appel. The date columns are converted with toLocalDate
     * without a null check, so a null date raises an exception that ends the caller's loop.
     */
    private static Appel objAppel(ResultSet result) throws Exception {
        Appel appel = new Appel();

        appel.setNum(result.getInt("QUI_Num"));
        appel.setDateDebut(result.getDate("QUI_DateDebut").toLocalDate());
        appel.setDateFin(result.getDate("QUI_DateFin").toLocalDate());
        // The settled state is read as an int, not a boolean, and passed through unchanged.
        appel.setEstReglee(result.getInt("QUI_EstReglee"));
        appel.setEstReviseAuto(result.getBoolean("QUI_EstReviseAuto"));
        appel.setMontant(new BigDecimalCompta(result.getBigDecimal("QUI_Montant")));
        appel.setDateSoldeAnterieur(result.getDate("QUI_DateSoldeAnterieur").toLocalDate());
        appel.setMontantSoldeAnterieur(new BigDecimalCompta(result.getBigDecimal("QUI_MontantSoldeAnterieur")));
        appel.setMontantSoldeApresAppel(new BigDecimalCompta(result.getBigDecimal("QUI_MontantSoldeApresAppel")));
        appel.setDateImpression(result.getDate("QUI_DateImpression").toLocalDate());
        appel.setLibelle(result.getString("QUI_Libelle"));

        // On instancie ensuite un locataire avec l'aide de son DAO
        Locataire locataire = DAOFactory.getLocataireDAO().find(result.getInt("PER_NUM"));
        appel.setLocataire(locataire);

        // On instancie un lot avec le type de lot
        // Ces informations étant sauvegardées dans la quittance,
        // on le regénère grâce à cette dernière
        Lot lot = new Lot();

        lot.setCode(result.getString("QUI_CodeLot"));
        // Only the type label is available in the row, so the TypeLot is created with number 0.
        lot.setLeTypeLot(new TypeLot(0, result.getString("QUI_TypeLot")));
        lot.setAdresse1(result.getString("QUI_AdresseLot1"));
        lot.setAdresse2(result.getString("QUI_AdresseLot2"));
        lot.setAdresse3(result.getString("QUI_AdresseLot3"));
        lot.setCP(result.getString("QUI_CpLot"));
        lot.setVille(result.getString("QUI_VilleLot"));

        appel.setLot(lot);

        return appel;
    }

    /**
     * Maps one joined line-and-rubric row to a LigneAppel. The Rubrique arguments follow the
     * constructor's positional order, so any change to that constructor's parameters must be
     * mirrored here.
     */
    private static LigneAppel objLigneAppel(ResultSet result2, Appel appel) throws Exception {
        // On commence par instantier la Rubrique
        Rubrique rubrique = new Rubrique(
                result2.getInt("RUB_Num"),
                result2.getString("RUB_Lib"),
                result2.getString("RUB_Type"),
                new BigDecimalCompta(
                        result2.getBigDecimal("RUB_Pourcentage")),
                new BigDecimalCompta(
                        result2.getBigDecimal("RUB_TauxTVA")),
                new BigDecimalCompta(result2.getBigDecimal(
                        "RUB_MontantParDefaut")),
                result2.getString("RUB_QuittanceOuReddition"),
                result2.getInt("RUB_CompteGeneral"),
                result2.getInt("RUB_CodeImpots"),
                result2.getInt("RUB_CodeImpotsSCI"),
                result2.getBoolean("RUB_Augmenter"),
                result2.getBoolean("RUB_Indemnites"),
                result2.getBoolean("RUB_selectionnee"));


        // The client-specific label takes precedence. A null or empty LQU_LibClient falls back to
        // the rubric's own label, so an empty client label displays RUB_Lib.
        String libelleAppel = result2.getString("LQU_LibClient");

        if ((libelleAppel == null) || (libelleAppel.isEmpty()))
            libelleAppel = result2.getString("RUB_LIB");


        // The amount is wrapped in BigDecimalCompta, like every other amount this class reads.
        BigDecimalCompta valeur = new BigDecimalCompta(
                result2.getBigDecimal("LQU_Montant"));


        // propriétés de référence de la ligne
        int numLigneAppel = result2.getInt("LQU_Num");
        // As with the header, null line dates raise an exception when converted.
        LocalDate dateDebut = result2.getDate("LQU_DateDebut").toLocalDate();
        LocalDate dateFin = result2.getDate("LQU_DateFin").toLocalDate();

        // On instancie un objet LigneAppel avant de l'ajouter à la liste
        return new LigneAppel(numLigneAppel, appel, rubrique, libelleAppel, valeur, dateDebut, dateFin);
    }

    /**
     * This override and each following generic DAO override through getListeObjBy throw
     * UnsupportedOperationException. The class can therefore only be used through its specific
     * query methods.
     */
    @Override
    public Appel create(Appel obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public Appel find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public Appel find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public Appel update(Appel obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(Appel obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<Appel> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<Appel> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Counts the quittances joined to a tenant whose person is active. It returns 0 when no row
     * comes back or when an exception is reported.
     */
    public int getNombreQuittance(LocalDate dateDebut, LocalDate dateFin) {
        int nombreQuittance = 0;
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            // On compte les quittances des locataires actifs
            PreparedStatement pstmt = connect.prepareStatement(
                    "SELECT COUNT(QUI_Num)" +
                            " FROM T_Quittance_QUI QUI" +
                            " JOIN T_Locataire_LOC LOC ON LOC.PER_Num = QUI.PER_Num" +
                            " JOIN T_Personne_PER PER ON PER.PER_Num = LOC.PER_Num" +
                            " WHERE PER.PER_Actif=TRUE");
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                // The count is read by its expression label because the query sets no alias; JDBC
                // column label lookup ignores case, so the upper-case spelling still matches.
                nombreQuittance = rs.getInt("COUNT(QUI_NUM)");
            }

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }

        return nombreQuittance;
    }

    /**
     * Returns one entry per year and month of quittance start dates within the given bounds, in
     * chronological order. The list is empty if nothing matches and holds the entries built so far
     * if an error is reported.
     */
    public List<LoyersAppelesParMois> getListeLoyersAppelesParMois(LocalDate dateDebut, LocalDate dateFin) {
        List<LoyersAppelesParMois> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt;
            ResultSet rs;

            // On sélectionne les différents montants pour une AAAA-MM
            pstmt = connect.prepareStatement(
                    "SELECT MONTH(QUI_DateDebut), YEAR(QUI_DateDebut), SUM(Loyer) AS Loyer, SUM(Provisions) AS Provisions, SUM(Autres) AS Autres" +
                            "  FROM(" +
                            " SELECT QUI_DateDebut, QUI_DateFin, " +
                            " CASE WHEN RUB.RUB_Num = 1 THEN SUM(CASE (RUB_Type)" +
                            " WHEN 'P-' THEN -LQU_Montant " +
                            "WHEN 'G-' THEN -LQU_Montant " +
                            "ELSE LQU_Montant END) ELSE 0 END AS Loyer, " +
                            "CASE WHEN RUB.RUB_Num IN (3, 33) THEN SUM(CASE (RUB_Type)" +
                            " WHEN 'P-' THEN -LQU_Montant " +
                            "WHEN 'G-' THEN -LQU_Montant " +
                            "ELSE LQU_Montant END) ELSE 0 END AS Provisions, " +
                            "CASE WHEN RUB.RUB_Num NOT IN (1,3,33) THEN SUM(CASE (RUB_Type)" +
                            " WHEN 'P-' THEN -LQU_Montant " +
                            "WHEN 'G-' THEN -LQU_Montant " +
                            "ELSE LQU_Montant END) ELSE 0 END AS Autres" +
                            " FROM T_Quittance_QUI QUI JOIN T_LigneQuittance_LQU LQU ON LQU.QUI_Num = QUI.QUI_Num" +
                            " JOIN T_Rubrique_RUB RUB ON RUB.RUB_Num = LQU.RUB_Num" +
                            " GROUP BY RUB.RUB_Num,  QUI_DateDebut, QUI_DateFin)" +
                            " WHERE QUI_DateDebut >= ? AND QUI_DateFin <= ?" +
                            " GROUP BY YEAR(QUI_DateDebut), MONTH(QUI_DateDebut)" +
                            " ORDER BY YEAR(QUI_DateDebut), MONTH(QUI_DateDebut);");
            // Date.valueOf converts each LocalDate to an SQL date. A null bound throws, and the
            // catch block below reports it.
            pstmt.setDate(1, Date.valueOf(dateDebut));
            pstmt.setDate(2, Date.valueOf(dateFin));
            rs = pstmt.executeQuery();

            // Pour chaque mois, on va dresser un état des sommes appelées par catégorie
            while (rs.next()) {
                // On selectionne les informations à insérer dans la liste
                LoyersAppelesParMois loyersAppelesParMois = new LoyersAppelesParMois();

                // Il faut d'abord convertir le mois de format numérique à format lettre/nom du mois
                String date = "";

                // Converts the month number (1 to 12) to its French name. The value is read by its
                // expression label, since the query gives MONTH(...) no alias.
                switch (rs.getInt("MONTH(QUI_DATEDEBUT)")) {
                    case 1:
                        date = "Janvier";
                        break;
                    case 2:
                        date = "Février";
                        break;
                    case 3:
                        date = "Mars";
                        break;
                    case 4:
                        date = "Avril";
                        break;
                    case 5:
                        date = "Mai";
                        break;
                    case 6:
                        date = "Juin";
                        break;
                    case 7:
                        date = "Juillet";
                        break;
                    case 8:
                        date = "Août";
                        break;
                    case 9:
                        date = "Septembre";
                        break;
                    case 10:
                        date = "Octobre";
                        break;
                    case 11:
                        date = "Novembre";
                        break;
                    case 12:
                        date = "Décembre";
                        break;
                }

                // Appends the year to the month name, so month 3 produces "Mars" followed by a
                // space and the year.
                date += " " + rs.getInt("YEAR(QUI_DATEDEBUT)");

                // Puis on insère les montants de la période dans un objet LoyersAppelesParMois
                loyersAppelesParMois.setMois(date);
                // The three totals are read through their SQL aliases and wrapped in
                // BigDecimalCompta.
                loyersAppelesParMois.setMontantLoyer(new BigDecimalCompta(rs.getBigDecimal("LOYER")));
                loyersAppelesParMois.setMontantProvision(new BigDecimalCompta(rs.getBigDecimal("PROVISIONS")));
                loyersAppelesParMois.setMontantAutre(new BigDecimalCompta(rs.getBigDecimal("AUTRES")));

                // Enfin, on ajoute à la liste
                listDATA.add(loyersAppelesParMois);
            }

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Lists the quittances of one person number that start on or after the given date, newest
     * first, with ties ordered by end date descending. Each entry carries its number, its dates
     * and a display label.
     */
    public static List<MyIdentifiant> getListeAvisQuittanceParLocataire(int num, LocalDate dateDebutEdition) {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt;
            ResultSet rs;

            pstmt = connect.prepareStatement(
                    "SELECT QUI.QUI_Num AS QUI_Num, QUI.QUI_DateDebut AS QUI_DateDebut, QUI.QUI_DateFin AS QUI_DateFin" +
                    " FROM T_Quittance_QUI QUI" +
                            " WHERE QUI.PER_Num = ?" +
                            " AND QUI_DateDebut >= ?" +
                            " ORDER BY QUI_DateDebut DESC, QUI_DateFin DESC");
            pstmt.setInt(1, num);
            pstmt.setDate(2, Date.valueOf(dateDebutEdition));
            rs = pstmt.executeQuery();

            while (rs.next()) {
                MyIdentifiant identifiant = new MyIdentifiant();

                int quiNum = rs.getInt("QUI_Num");
                LocalDate dateDebut = rs.getDate("QUI_DateDebut").toLocalDate();
                LocalDate dateFin = rs.getDate("QUI_DateFin").toLocalDate();

                // The label takes the form "N°: number - start - end", with both dates formatted
                // by UtilForm's standard date format.
                String affichage = "N°: " + quiNum + " - "
                        + UtilForm.convertDateToStringStandardFormat(dateDebut) + " - "
                        + UtilForm.convertDateToStringStandardFormat(dateFin);

                identifiant.setQuiNum(quiNum);
                identifiant.setDateDebut(dateDebut);
                identifiant.setDateFin(dateFin);
                identifiant.setAffichage(affichage);

                listDATA.add(identifiant);
            }

        } catch (Exception ex) {
            // Errors are shown rather than thrown, so the caller receives the entries collected
            // before the failure.
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }
}
