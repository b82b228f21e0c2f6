/*
 * Reads and writes charge regularisations in table T_REGULARISATIONDECHARGE_RDC of the "metier" H2
 * database, each linked to a tenant through PER_NUM. Each method that touches the database opens
 * its own ConnexionH2, runs one prepared statement and closes the connection in finally, so no
 * connection is shared between calls. Errors go to ExceptionManager.showException (getListeBy only
 * prints the stack trace), and the method then returns whatever it had built so far. delete
 * removes the dependent matrix lines through DAOFactory before the regularisation row, and
 * getListeObj derives each pending regularisation's balance from the two line tables.
 */
package fr.evlanex.gestion.regularisationDeCharge;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.Qualite;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class RegularisationDeChargeDAO implements DAO<RegularisationDeCharge> {

    /**
     * Ajout de la régularisation des charges en base de données
     */
    @Override
    public RegularisationDeCharge create(RegularisationDeCharge rdc) {
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            // RETURN_GENERATED_KEYS is requested so that the RDC_NUM assigned by the database can
            // be read back below; RDC_VALIDE is not part of the insert.
            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_REGULARISATIONDECHARGE_RDC "
                    + " (  RDC_PERIODEDEBUT, RDC_PERIODEFIN, PER_NUM, RDC_MODIFIERMATRICE, RDC_AFFECTERPROPRIETAIRE  ) "
                    + " VALUES ( ?, ?, ?, ?, ? ) ",
                    Statement.RETURN_GENERATED_KEYS);

            // Date.valueOf throws a NullPointerException on a null LocalDate, and a null tenant
            // fails at getNum(); either case is caught below and the object is returned without a
            // number.
            pstmt.setDate(1, Date.valueOf(rdc.getPeriodeDebut()));
            pstmt.setDate(2, Date.valueOf(rdc.getPeriodeFin()));
            pstmt.setInt(3, rdc.getLocataire().getNum());
            pstmt.setBoolean(4, rdc.getModifier());
            pstmt.setBoolean(5, rdc.getAffecter());
            pstmt.executeUpdate();

            // If no key comes back, rdc keeps whatever number it already had.
            ResultSet rs = pstmt.getGeneratedKeys();
            if (rs.next()) {
                rdc.setNum(rs.getInt(1));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return rdc;
    }

    /**
     * Recherche d'une régularisation en fonction de son numéro
     */
    @Override
    public RegularisationDeCharge find(int num) {
        // Stays null when no row matches or when the query fails, so callers must check for null.
        RegularisationDeCharge rdc = null;
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT RDC_NUM, RDC_PERIODEDEBUT, RDC_PERIODEFIN, RDC_VALIDE, PER_NUM, RDC_MODIFIERMATRICE, "
                    + " RDC_AFFECTERPROPRIETAIRE "
                    + " FROM T_REGULARISATIONDECHARGE_RDC "
                    + " WHERE RDC_NUM = ? ");
            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                rdc = new RegularisationDeCharge();
                rdc.setNum(rs.getInt("RDC_NUM"));
                rdc.setPeriodeDebut(rs.getDate("RDC_PERIODEDEBUT").toLocalDate());
                rdc.setPeriodeFin(rs.getDate("RDC_PERIODEFIN").toLocalDate());
                rdc.setValide(rs.getBoolean("RDC_VALIDE"));
                rdc.setModifier(rs.getBoolean("RDC_MODIFIERMATRICE"));
                rdc.setAffecter(rs.getBoolean("RDC_AFFECTERPROPRIETAIRE"));

                // Only the tenant number is loaded; the other tenant fields keep their defaults.
                Locataire loc = new Locataire();
                loc.setNum(rs.getInt("PER_NUM"));
                rdc.setLocataire(loc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return rdc;
    }

    /**
     * Returns the validated regularisation with the highest RDC_NUM for tenant num. For example,
     * number 12 gets the label "Régularisation n° 12 du : <start> au <end>". If there is none, an
     * empty MyIdentifiant with default fields is returned.
     */
    public MyIdentifiant findLastValideByLoc(int num) {
        MyIdentifiant myId = new MyIdentifiant();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            // TOP 1 with ORDER BY RDC_NUM DESC makes the loop below run at most once. "Last" means
            // the highest number, not the latest period.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT TOP 1 RDC_NUM, RDC_PERIODEDEBUT, RDC_PERIODEFIN, RDC_VALIDE, RDC_MODIFIERMATRICE "
                    + " FROM T_REGULARISATIONDECHARGE_RDC "
                    + " WHERE PER_NUM = ? "
                    + " AND RDC_VALIDE = TRUE "
                    + " ORDER BY RDC_NUM DESC ");
            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                LocalDate debut = rs.getDate("RDC_PERIODEDEBUT").toLocalDate();
                LocalDate fin = rs.getDate("RDC_PERIODEFIN").toLocalDate();                
                int rdcNum = rs.getInt("RDC_NUM");

                String affichage = "Régularisation n° " + rdcNum + " du : " + UtilForm.convertDateToStringStandardFormat(debut) + " au "
                            + UtilForm.convertDateToStringStandardFormat(fin);
                myId.setNum(rdcNum);
                myId.setAffichage(affichage);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return myId;
    }

    /**
     * Same lookup as findLastValideByLoc but ignores RDC_VALIDE. Only the number and the period
     * are filled in. With no match, a new empty RegularisationDeCharge is returned, never null.
     */
    public RegularisationDeCharge findLastByLoc(int num) {
        RegularisationDeCharge myRDC = new RegularisationDeCharge();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT TOP 1 RDC_NUM, RDC_PERIODEDEBUT, RDC_PERIODEFIN, RDC_VALIDE, RDC_MODIFIERMATRICE "
                    + " FROM T_REGULARISATIONDECHARGE_RDC "
                    + " WHERE PER_NUM = ? "
                    + " ORDER BY RDC_NUM DESC ");
            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                LocalDate debut = rs.getDate("RDC_PERIODEDEBUT").toLocalDate();
                LocalDate fin = rs.getDate("RDC_PERIODEFIN").toLocalDate();                
                int rdcNum = rs.getInt("RDC_NUM");

                myRDC.setNum(rdcNum);
                myRDC.setPeriodeDebut(debut);
                myRDC.setPeriodeFin(fin);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return myRDC;
    }

    /**
     * Mise à jour d'une régularisation
     */
    @Override
    public RegularisationDeCharge update(RegularisationDeCharge rdc) {
        // PER_NUM is not in the SET list, so an update never moves a regularisation to another
        // tenant. An unknown number updates zero rows without any error.
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_REGULARISATIONDECHARGE_RDC SET "
                    + " RDC_PERIODEDEBUT = ?, RDC_PERIODEFIN = ?, RDC_MODIFIERMATRICE = ?, "
                    + " RDC_AFFECTERPROPRIETAIRE = ?, RDC_VALIDE = ? "
                    + " WHERE RDC_NUM = ? ");

            pstmt.setDate(1, Date.valueOf(rdc.getPeriodeDebut()));
            pstmt.setDate(2, Date.valueOf(rdc.getPeriodeFin()));
            pstmt.setBoolean(3, rdc.getModifier());
            pstmt.setBoolean(4, rdc.getAffecter());
            pstmt.setBoolean(5, rdc.getValide());
            // The number must come from create or find, because it selects the row to overwrite.
            pstmt.setInt(6, rdc.getNum());
            pstmt.executeUpdate();

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }

        return rdc;
    }

    /**
     * Suppression d'une régularisation en base de données
     */
    @Override
    public void delete(RegularisationDeCharge rdc) {
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {

            // The charge-matrix and provision-matrix lines of this regularisation are deleted
            // first, by the other DAOs. If the DELETE below fails, the lines already removed are
            // not restored here.
            DAOFactory.getLigneMatriceChargeDAO().deleteListeLignesBy(rdc);
            DAOFactory.getLigneMatriceProvisionChargeDAO().deleteListeLignesBy(rdc);
            Connection connect = connexionH2.getConnection("Metier");

            PreparedStatement pstmt = connect.prepareStatement(" DELETE FROM T_REGULARISATIONDECHARGE_RDC "
                    + " WHERE RDC_NUM = ? ");
            pstmt.setInt(1, rdc.getNum());
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

    }    

    /**
     * Liste des régularisations par locataire
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        // Builds one label per regularisation of tenant num, e.g. "Régularisation n° 7 du :
        // <start> au <end> - VALIDÉE". There is no ORDER BY, so the order is whatever the database
        // returns. On error, the list holds the rows read so far.
        List<MyIdentifiant> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement( " SELECT RDC_NUM, RDC_PERIODEDEBUT, RDC_PERIODEFIN, RDC_VALIDE, RDC_MODIFIERMATRICE, "
                    + " RDC_AFFECTERPROPRIETAIRE "
                    + " FROM T_REGULARISATIONDECHARGE_RDC RDC "
                    + " WHERE PER_NUM = ? " );                            
            pstmt.setInt(1, num);
            
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()) {
                LocalDate debut = rs.getDate("RDC_PERIODEDEBUT").toLocalDate();
                LocalDate fin = rs.getDate("RDC_PERIODEFIN").toLocalDate();                
                String estValide;
                boolean valide = rs.getBoolean("RDC_VALIDE");
                if (valide) {
                    estValide = "VALIDÉE";
                } else {
                    estValide = "NON VALIDÉE";
                }
                
                String affichage = "Régularisation n° " + rs.getInt("RDC_NUM") + " du : " + UtilForm.convertDateToStringStandardFormat(debut) + " au " 
                            + UtilForm.convertDateToStringStandardFormat(fin) + " - " + estValide;
                MyIdentifiant myId = new MyIdentifiant();
                myId.setNum(rs.getInt("RDC_NUM"));
                myId.setAffichage(affichage);
                liste.add(myId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            connexionH2.closeConnection();
        }    
        
        return liste;
    }

    /**
     * Always returns null; lookup by code is not provided for regularisations.
     */
    @Override
    public RegularisationDeCharge find(String code) {
        return null;
    }

    /**
     * Always returns null, not an empty list.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        return null;
    }

    /**
     * Always returns null, not an empty list.
     */
    @Override
    public List<RegularisationDeCharge> getListeObjBy(int num) {
        return null;
    }      

    /**
     * Returns every unvalidated regularisation with its tenant, the tenant's quality and a
     * computed balance. The inner joins drop any regularisation whose tenant, person or quality
     * row is missing.
     */
    @Override
    public List<RegularisationDeCharge> getListeObj() {
        List<RegularisationDeCharge> liste = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            // Each line table is summed per RDC_NUM in its own subquery, so joining both does not
            // multiply one table's rows by the other's. The left joins yield NULL totals when a
            // regularisation has no lines of that kind.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT RDC.RDC_NUM, RDC_PERIODEDEBUT, RDC_PERIODEFIN, RDC_MODIFIERMATRICE, PER_NOM, "
                    + " RDC_AFFECTERPROPRIETAIRE, LOC_CODE, SUM(LMC_MONTANTCALCULE) TOTLMC, SUM(LPR_MONTANT) TOTLPR, "
                    + " RDC_VALIDE, QUA.QUA_NUM, QUA_LIB, PER_PRENOM, PER.PER_NUM "
                    + " FROM T_REGULARISATIONDECHARGE_RDC RDC "
                    + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = RDC.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                    + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = LOC.QUA_NUM "
                    + " LEFT JOIN (SELECT RDC_NUM, SUM(LMC_MONTANTCALCULE) LMC_MONTANTCALCULE FROM T_LIGNEMATRICECHARGE_LMC GROUP BY RDC_NUM) LCM ON LCM.RDC_NUM = RDC.RDC_NUM "
                    + " LEFT JOIN (SELECT RDC_NUM, SUM(LPR_MONTANT) LPR_MONTANT FROM T_LIGNEMATRICEPROVISIONCHARGE_LPR GROUP BY RDC_NUM) LPR ON LPR.RDC_NUM = RDC.RDC_NUM "
                    + " WHERE RDC_VALIDE = FALSE "
                    + " GROUP BY RDC.RDC_NUM ");

            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Qualite qua = new Qualite();
                qua.setNum(rs.getInt("QUA_NUM"));
                qua.setLib(rs.getString("QUA_LIB"));

                Locataire loc = new Locataire();
                loc.setNum(rs.getInt("PER_NUM"));
                loc.setCode(rs.getString("LOC_CODE"));
                loc.setNom(rs.getString("PER_NOM"));
                loc.setPrenom(rs.getString("PER_PRENOM"));
                loc.setLaQualiteQuittan(qua);

                RegularisationDeCharge rdc = new RegularisationDeCharge();
                rdc.setNum(rs.getInt("RDC_NUM"));
                rdc.setPeriodeDebut(rs.getDate("RDC_PERIODEDEBUT").toLocalDate());
                rdc.setPeriodeFin(rs.getDate("RDC_PERIODEFIN").toLocalDate());
                rdc.setModifier(rs.getBoolean("RDC_MODIFIERMATRICE"));
                rdc.setAffecter(rs.getBoolean("RDC_AFFECTERPROPRIETAIRE"));
                rdc.setLocataire(loc);
                // Balance = provision total − calculated charge total, with a missing provision
                // total treated as 0. For example, provisions 1200.00 and charges 950.00 give
                // 250.00; no provisions and charges 300.00 give −300.00; no lines at all give 0.
                if (rs.getBigDecimal("TOTLPR") == null) {
                    rdc.setMontant(new BigDecimalCompta(0.0));
                } else {
                    rdc.setMontant(new BigDecimalCompta(rs.getBigDecimal("TOTLPR")));
                }

                // A missing charge total leaves the provision amount unchanged.
                if (rs.getBigDecimal("TOTLMC") != null) {
                    rdc.setMontant(rdc.getMontant().subtract(rs.getBigDecimal("TOTLMC")));
                }

                liste.add(rdc);
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }

        return liste;
    }
}
