/*
 * Reads and writes rent-call lines in table T_LigneQuittance_LQU through the "metier" H2
 * connection. Each method creates its own ConnexionH2, runs its statements, passes any exception
 * to ExceptionManager.showException and closes the connection in finally, so callers get a
 * fallback value instead of an exception. getListeObjBy joins each line with its quittance and
 * rubrique, then calls getStatutLigneAppel once per row to fill the settled flag from a view. find
 * loads only the line and appel numbers and resolves the Appel through DAOFactory; the remaining
 * DAO lookups throw UnsupportedOperationException.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe d'accès aux données des lignes d'appel de loyer.
 */
public class LigneAppelDAO implements DAO<LigneAppel> {

    /**
     * Retourne une valeur entière nous indiquant si une ligne d'appels est
     * réglée ou non.
     *
     * @param ligneAppel instance de ligne d'appel de loyer.
     * @return une valeur entière indiquant si la ligne d'appel est réglée ou
     * non.
     */
    public int getStatutLigneAppel(LigneAppel ligneAppel) {
        // Stays 0 when the view has no row for this line number or when the query fails, so a
        // missing status reads as "not settled".
        int statutLqu = 0;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The settled flag comes from the view V_STATUTLIGNEQUITTANCE rather than from the
            // line table; of the selected columns only LQU_ESTREGLEE is read.
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT LQU_NUM,LQU_MONTANT,LRE_MONTANTPAYE,LQU_ESTREGLEE "
                    + " FROM V_STATUTLIGNEQUITTANCE "
                    + " WHERE LQU_NUM = " + ligneAppel.getNumLigneAppel());

            // Only the first matching row is used.
            if (result.next()) {
                statutLqu = result.getInt("LQU_ESTREGLEE");
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            // This ConnexionH2 is a separate instance from the one held by getListeObjBy while it
            // calls this method for each row.
            connexionH2.closeConnection();
        }
        return statutLqu;
    }

    /**
     * Fonction retournant les lignes d'appel d'un appel de loyer.
     *
     * @param num numéro d'appel de loyer.
     * @return la liste des lignes d'appel de loyer.
     */
    @Override
    public List<LigneAppel> getListeObjBy(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        // Rows added before an exception stay in the list, so a failure midway returns a partial
        // list rather than an empty one.
        ArrayList<LigneAppel> listData = new ArrayList<>();

        try {
            Connection connect = connexionH2.getConnection("metier");

            // Both joins are inner joins, so a line whose QUI_Num or RUB_Num has no matching row
            // is left out of the result.
            PreparedStatement pstmt = connect.prepareStatement("SELECT LQU.LQU_Num AS LQU_Num, "
                    + "LQU.LQU_LibClient AS LQU_LibCLient, "
                    + "LQU.LQU_Montant AS LQU_Montant, "
                    + "LQU.LQU_DateDebut, LQU.LQU_DateFin, LQU.QUI_Num as QUI_Num,"
                    + " LQU.RUB_Num as RUB_Num, "
                    + "QUI.QUI_DateDebut AS QUI_DateDebut, "
                    + "QUI.QUI_DateFin AS QUI_DateFin, "
                    + "QUI.QUI_EstReviseAuto AS QUI_EstReviseeAuto, "
                    + "QUI.QUI_Montant AS QUI_Montant, "
                    + "QUI.QUI_EstReglee AS QUI_EstReglee, "
                    + "QUI.PER_Num AS PER_Num, "
                    + "RUB.RUB_Lib AS RUB_Lib, "
                    + "RUB.RUB_Type AS RUB_Type, "
                    + "RUB.RUB_Pourcentage AS RUB_Pourcentage, "
                    + "RUB.RUB_TauxTVA AS RUB_TauxTVA, "
                    + "RUB.RUB_MontantParDefaut AS RUB_MontantParDefaut, "
                    + "RUB.RUB_QuittanceOuReddition AS RUB_QuittanceOuReddition, "
                    + "RUB.RUB_CompteGeneral AS RUB_CompteGeneral, "
                    + "RUB.RUB_CodeImpots AS RUB_CodeImpots, "
                    + "RUB.RUB_CodeImpotsSCI AS RUB_CodeImpotsSCI, "
                    + "RUB.RUB_Augmenter AS RUB_Augmenter, "
                    + "RUB.RUB_Indemnites AS RUB_Indemnites, "
                    + "RUB.RUB_selectionnee "
                    + "FROM T_LigneQuittance_LQU LQU "
                    + " INNER JOIN T_Quittance_QUI QUI ON QUI.QUI_Num = LQU.QUI_Num "
                    + " INNER JOIN T_Rubrique_RUB RUB ON RUB.RUB_Num = LQU.RUB_Num "
                    + " WHERE LQU.QUI_Num =?");

            // The parameter is the quittance number (QUI_Num), not a line number: every line of
            // that appel is returned.
            pstmt.setInt(1, num);

            ResultSet result = pstmt.executeQuery();

            // Each row yields one Rubrique, one Appel and one LigneAppel; lines of the same appel
            // get distinct Appel objects that share only the number.
            while (result.next()) {
                //Création de la rubrique
                Rubrique rubrique = new Rubrique(result.getInt("RUB_Num"),
                        result.getString("RUB_Lib"),
                        result.getString("RUB_Type"),
                        new BigDecimalCompta(result.getBigDecimal("RUB_Pourcentage")),
                        new BigDecimalCompta(result.getBigDecimal("RUB_TauxTVA")),
                        new BigDecimalCompta(result.getBigDecimal("RUB_MontantParDefaut")),
                        result.getString("RUB_QuittanceOuReddition"),
                        result.getInt("RUB_CompteGeneral"),
                        result.getInt("RUB_CodeImpots"),
                        result.getInt("RUB_CodeImpotsSCI"),
                        result.getBoolean("RUB_Augmenter"),
                        result.getBoolean("RUB_Indemnites"),
                        result.getBoolean("RUB_selectionnee")
                );
                // The Appel is rebuilt from the joined QUI columns instead of being loaded through
                // AppelDAO, so only number, dates, flags and amount are set.
                Appel appel = new Appel();
                appel.setNum(num);
                // A null QUI_DateDebut or QUI_DateFin makes toLocalDate throw; the exception is
                // caught below and the rows read so far are returned.
                appel.setDateDebut(result.getDate("QUI_DateDebut").toLocalDate());
                appel.setDateFin(result.getDate("QUI_DateFin").toLocalDate());
                appel.setEstReglee(result.getInt("QUI_EstReglee"));
                appel.setEstReviseAuto(result.getBoolean("QUI_EstReviseeAuto"));
                appel.setMontant(new BigDecimalCompta(result.getBigDecimal("QUI_Montant")));

                //Détermine si l'on a un libellé client défini.
                String libelleAppel = result.getString("LQU_LibClient");

                // Falls back to the rubrique label when the client label is null or empty, e.g. an
                // empty LQU_LibClient with RUB_Lib "Loyer" gives the label "Loyer".
                if (libelleAppel == null || libelleAppel.isEmpty()) {
                    libelleAppel = rubrique.getLibProp();
                }
                BigDecimalCompta valeur = new BigDecimalCompta(result.getBigDecimal("LQU_Montant"));
                int numLigneAppel = result.getInt("LQU_Num");
                // As for the quittance dates, a null line date ends the loop through the catch
                // block.
                LocalDate dateDebut = result.getDate("LQU_DateDebut").toLocalDate();
                LocalDate dateFin = result.getDate("LQU_DateFin").toLocalDate();
                LigneAppel ligneAppel = new LigneAppel(numLigneAppel,
                        appel,
                        rubrique,
                        libelleAppel,
                        valeur,
                        dateDebut,
                        dateFin);

                // Runs one more query per row, so an appel with 5 lines costs 6 queries in total.
                ligneAppel.setEstReglee(getStatutLigneAppel(ligneAppel));
                listData.add(ligneAppel);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listData;
    }

    /**
     * Removes every line of the given appel in a single statement, matched on QUI_Num; nothing is
     * returned and failures are only reported.
     */
    public void deleteListeLignesBy(Appel appel) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate("DELETE FROM T_LigneQuittance_LQU "
                    + "WHERE QUI_Num = " + appel.getNum());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Needs a non-null appel, rubrique, amount and both dates; a null in any of them throws inside
     * the try, is reported, and obj comes back unchanged without a line number.
     */
    @Override
    public LigneAppel create(LigneAppel obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // RETURN_GENERATED_KEYS lets the database-assigned LQU_Num be read back after the
            // insert.
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_LigneQuittance_LQU (QUI_Num,RUB_Num,LQU_LibClient,LQU_Montant,LQU_DateDebut,LQU_DateFin) VALUES(?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);

            pstmt.setInt(1, obj.getAppel().getNum());
            pstmt.setInt(2, obj.getRubriqueProp().getNumProp());
            pstmt.setString(3, obj.getLibClientProp());
            pstmt.setBigDecimal(4, obj.getMontantProp().toBigDecimal());
            pstmt.setDate(5, Date.valueOf(obj.getDateDebutProp()));
            pstmt.setDate(6, Date.valueOf(obj.getDateFinProp()));
            pstmt.executeUpdate();
            // The generated key replaces numLigneAppel on the passed object, which is also the
            // value returned; the settled flag is not stored by this insert.
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNumLigneAppel(result.getInt(1));
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Deletes by line number only; an object whose number was never set (0) matches no row unless
     * such a key exists.
     */
    @Override
    public void delete(LigneAppel obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate("DELETE FROM T_LigneQuittance_LQU WHERE LQU_Num = " + obj.getNumLigneAppel());
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Rewrites every stored column of the row identified by LQU_Num, including its appel and
     * rubrique numbers; estReglee is not written.
     */
    @Override
    public LigneAppel update(LigneAppel obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_LigneQuittance_LQU "
                    + "SET QUI_Num=?, RUB_Num=?, LQU_LibClient=?, LQU_Montant=?, LQU_DateDebut=?,LQU_DateFin=? "
                    + " WHERE LQU_Num=?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            // The same null rules as create apply: a missing appel, rubrique, amount or date
            // aborts the update through the catch block.
            pstmt.setInt(1, obj.getAppel().getNum());
            pstmt.setInt(2, obj.getRubriqueProp().getNumProp());
            pstmt.setString(3, obj.getLibClientProp());
            pstmt.setBigDecimal(4, obj.getMontantProp().toBigDecimal());
            pstmt.setDate(5, Date.valueOf(obj.getDateDebutProp()));
            pstmt.setDate(6, Date.valueOf(obj.getDateFinProp()));
            pstmt.setInt(7, obj.getNumLigneAppel());
            pstmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Permet de savoir si une quittance est en reddition
     *
     * @param appel l'appel de loyer à vérifier.
     * @return le booleen ; true s'il est en reddition et false sinon
     */
    public Boolean isEnRedd(Appel appel) {
        // bool starts as true, so if the query throws before the count is checked the method
        // reports the appel as in reddition.
        int nb = 0;
        boolean bool = true;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Walks appel to its lines (LQU), to their preparation lines (LPA), then counts the
            // reddition lines (LRA) tied to those.
            String sql = " SELECT COUNT(*)  FROM T_LIGNEREDDITIONASSURANCE_LRA "
                    + " WHERE LPA_NUM IN "
                    + " (SELECT LPA_NUM FROM T_LIGNEPREPARATIONASSURANCE_LPA WHERE LQU_NUM IN "
                    + " (SELECT LQU_NUM FROM T_LIGNEQUITTANCE_LQU WHERE QUI_NUM = ?)) ";
            PreparedStatement pstmt = connect.prepareStatement(sql);
            pstmt.setInt(1, appel.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // COUNT(*) yields a single row; the column is read by its label "COUNT(*)".
                nb = rs.getInt("COUNT(*)");
            }
            // Any count above zero, even one reddition line, marks the whole appel as in
            // reddition.
            if (nb == 0) {
                bool = false;
            } else {
                bool = true;
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return bool;
    }

    /**
     * Fonction retournant la ligne d'appel de loyer à partir du système de
     * persistance.
     *
     * @param num identifiant de la ligne d'appel de loyer.
     * @return une instance de ligne d'appel de loyer.
     */
    @Override
    public LigneAppel find(int num) {
        // Returned as is when no row matches: number 0, null appel and every property empty.
        LigneAppel ligne = new LigneAppel();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Only the line and appel numbers are loaded; rubrique, amount, dates and client label
            // stay null on the result.
            String sql = " SELECT LQU_NUM, QUI_NUM "
                    + " FROM T_LIGNEQUITTANCE_LQU "
                    + " WHERE LQU_NUM = ? ";
            PreparedStatement pstmt = connect.prepareStatement(sql);
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                ligne.setNumLigneAppel(rs.getInt("LQU_NUM"));
                // The Appel is loaded through AppelDAO while this method's connection is still
                // open.
                ligne.setAppel(DAOFactory.getAppelDAO().find(rs.getInt("QUI_NUM")));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return ligne;
    }

    /**
     * Fonction non implémentée.
     *
     * @param code code de la ligne d'appel de loyer.
     * @return rien, lève toujours une UnsupportedOperationException.
     */
    @Override
    public LigneAppel find(String code) {
        // Lines are looked up only by their integer number through find(int).
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Fonction non implémentée.
     *
     * @return rien, lève toujours une UnsupportedOperationException.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Fonction non implémentée.
     *
     * @param num un nombre.
     * @return rien, lève toujours une UnsupportedOperationException.
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Fonction non implémentée.
     *
     * @return rien, lève toujours une UnsupportedOperationException.
     */
    @Override
    public List<LigneAppel> getListeObj() {
        // Lines are only listed per appel, through getListeObjBy(int).
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
