/*
 * Reads and writes tenant–contract links in T_LOCATAIRECONTRAT_LCN. A row is identified by the
 * pair PER_NUM and CON_NUM and carries a rate LCN_TAUX. Each method opens its own ConnexionH2 on
 * "metier" and runs a single prepared statement. Any exception is reported through
 * ExceptionManager.showException instead of being thrown, and the connection is closed in finally.
 * The list queries keep only contracts whose MCC_NUM equals ModeCalculContrat.Locataire's value,
 * and return an empty list rather than null on error.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.TypeContrat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class LocataireContratDAO  implements DAO<LocataireContrat> {
    @Override
    public LocataireContrat create(LocataireContrat obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_LOCATAIRECONTRAT_LCN (  PER_NUM, CON_NUM, LCN_TAUX  ) "
                    + " VALUES (?,?,?) ");
            pstmt.setInt(1, obj.getLocataire().getNum());
            pstmt.setInt(2, obj.getContrat().getNum());
            pstmt.setBigDecimal(3, obj.getTaux().toBigDecimal());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
            return obj;
        } finally {
            // Runs on every path, including the early return in the catch block, so the connection
            // is always released.
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public LocataireContrat find(String code) {
        return null;
    }

    @Override
    public LocataireContrat find(int num) {
        return null;
    }

    @Override
    public LocataireContrat update(LocataireContrat obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_LOCATAIRECONTRAT_LCN SET  LCN_TAUX = ? "
                    + " WHERE PER_NUM = ? "
                    + " AND CON_NUM = ? ");
            // Parameter order follows the placeholders: the rate is 1, PER_NUM is 2 and CON_NUM is
            // 3.
            pstmt.setBigDecimal(1, obj.getTaux().toBigDecimal());
            pstmt.setInt(2, obj.getLocataire().getNum());
            pstmt.setInt(3, obj.getContrat().getNum());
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
    public void delete(LocataireContrat obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("DELETE FROM T_LOCATAIRECONTRAT_LCN "
                    + " WHERE PER_NUM = ? "
                    + " AND CON_NUM = ? ");
            pstmt.setInt(1, obj.getLocataire().getNum());
            pstmt.setInt(2, obj.getContrat().getNum());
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
    public List<LocataireContrat> getListeObj() {
        return null;
    }

    @Override
    public List<LocataireContrat> getListeObjBy(int num) {
        return null;
    }

    public List<LocataireContrat> getListeByLocataire(Locataire obj) {
        // Loads every link of one tenant. Each contract comes with its type and its insurer (name,
        // number, code), joined through the insurer's person row. Rows are also filtered on
        // PER_ACTIF = TRUE and the contract calculation mode.
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<LocataireContrat> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT LCN.PER_NUM, CON.CON_NUM, LCN_TAUX, TCO.TCO_NUM, CON_MONTANT, CON_POURCENTAGE, "
                    + " CON_NUMCONTRAT, TCO_LIBELLE, CON.CON_NUM, PER.PER_NOM, ASS_CODE, ASS.PER_NUM AS numAss "
                    + " FROM T_LOCATAIRECONTRAT_LCN LCN "
                    + " INNER JOIN T_CONTRAT_CON CON ON CON.CON_NUM = LCN.CON_NUM "
                    + " INNER JOIN T_TYPECONTRAT_TCO TCO ON TCO.TCO_NUM = CON.TCO_NUM "
                    + " INNER JOIN T_ASSUREUR_ASS ASS ON ASS.PER_NUM = CON.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = ASS.PER_NUM "
                    + " WHERE LCN.PER_NUM = ? "
                    + " AND PER_ACTIF = TRUE "
                    + " AND MCC_NUM = ? ");
            pstmt.setInt(1,obj.getNum());
            // Locataire's value is 1, so contracts in Lot mode (value 2) are left out of the
            // result.
            pstmt.setInt(2,ModeCalculContrat.Locataire.getValue());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                LocataireContrat lcn = new LocataireContrat();
                Contrat con = new Contrat();
                con.setNum(rs.getInt("CON_NUM"));
                // JDBC looks up column labels without regard to case, so "CON_Montant" reads
                // CON_MONTANT.
                con.setMontant(new BigDecimalCompta(rs.getBigDecimal("CON_Montant")));
                con.setPourcentage(rs.getBoolean("CON_Pourcentage"));
                con.setNumContrat(rs.getString("CON_NUMCONTRAT"));
                TypeContrat type = new TypeContrat();
                type.setNum(rs.getInt("TCO_NUM"));
                type.setLibelle(rs.getString("TCO_LIBELLE"));
                con.setTypeContrat(type);
                Assureur ass = new Assureur();
                ass.setNom(rs.getString("PER_NOM"));
                // The alias numAss is read because PER_NUM would be ambiguous between the link and
                // the insurer.
                ass.setNum(rs.getInt("numAss"));
                ass.setCode(rs.getString("ASS_CODE"));
                con.setAssureur(ass);
                lcn.setContrat(con);
                // Every returned link shares the caller's Locataire instance rather than a
                // reloaded copy.
                lcn.setLocataire(obj);
                lcn.setTaux(new BigDecimalCompta(rs.getBigDecimal("LCN_TAUX")));
                liste.add(lcn);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    // Contrats actifs liés au locataire qui ne lui sont pas encore rattachés
    public List<Contrat> getListeDispo(Locataire obj) {
        // The NOT IN subquery removes contracts already linked to this tenant. Passing one of
        // these contracts to create with the same tenant therefore adds a new pair instead of
        // repeating an existing one.
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Contrat> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT CON.CON_NUM, TCO.TCO_NUM, CON_MONTANT, CON_POURCENTAGE, CON_NUMCONTRAT, TCO_LIBELLE, "
                    + " CON_NUM, PER.PER_NOM, ASS_CODE, ASS.PER_NUM AS numAss "
                    + " FROM T_CONTRAT_CON CON "
                    + " INNER JOIN T_TYPECONTRAT_TCO TCO ON TCO.TCO_NUM = CON.TCO_NUM "
                    + " INNER JOIN T_ASSUREUR_ASS ASS ON ASS.PER_NUM = CON.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = ASS.PER_NUM "
                    + " WHERE CON.CON_NUM NOT IN ( "
                    + " SELECT CON_NUM "
                    + " FROM T_LOCATAIRECONTRAT_LCN "
                    + " WHERE PER_NUM = ? "
                    + " ) "
                    + " AND PER_ACTIF = TRUE "
                    + " AND MCC_NUM = ? ");
            pstmt.setInt(1,obj.getNum());
            // Uses the same mode filter as getListeByLocataire, so only contracts in Locataire
            // mode are offered.
            pstmt.setInt(2,ModeCalculContrat.Locataire.getValue());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Contrat con = new Contrat();
                con.setNum(rs.getInt("CON_NUM"));
                con.setMontant(new BigDecimalCompta(rs.getBigDecimal("CON_Montant")));
                con.setPourcentage(rs.getBoolean("CON_Pourcentage"));
                con.setNumContrat(rs.getString("CON_NUMCONTRAT"));
                TypeContrat type = new TypeContrat();
                type.setNum(rs.getInt("TCO_NUM"));
                type.setLibelle(rs.getString("TCO_LIBELLE"));
                con.setTypeContrat(type);
                Assureur ass = new Assureur();
                ass.setNom(rs.getString("PER_NOM"));
                ass.setNum(rs.getInt("numAss"));
                ass.setCode(rs.getString("ASS_CODE"));
                con.setAssureur(ass);
                liste.add(con);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    public BigDecimalCompta getTaux(Locataire loc, Contrat con) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        // Zero is returned when no link exists or the query fails, so a missing link cannot be
        // told apart from a stored rate of zero.
        BigDecimalCompta taux = new BigDecimalCompta(0.0);
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT LCN_TAUX "
                    + " FROM T_LOCATAIRECONTRAT_LCN LCN "
                    + " WHERE LCN.PER_NUM = ? "
                    + " AND LCN.CON_NUM = ? ");
            pstmt.setInt(1, loc.getNum());
            pstmt.setInt(2,con.getNum());
            ResultSet rs = pstmt.executeQuery();
            // Only the first matching row is read, because the lookup is by the full tenant and
            // contract pair.
            if (rs.next()) {
                taux = new BigDecimalCompta(rs.getBigDecimal("LCN_TAUX"));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return taux;
    }

    public List<Integer> getPerNum() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Integer> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // There is no DISTINCT, so a tenant linked to three contracts appears three times. An
            // error yields an empty list.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER_NUM "
                    + " FROM T_LOCATAIRECONTRAT_LCN LCN ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                liste.add(rs.getInt("PER_NUM"));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }
}
