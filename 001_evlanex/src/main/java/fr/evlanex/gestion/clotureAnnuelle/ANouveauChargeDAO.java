/*
 * Stores carried-forward charge amounts as rows of T_ANOUVEAUCHARGE_ANC in the "metier" H2
 * database and reads them back as ANouveauCharge objects whose Rubrique and Locataire are partly
 * filled from joined tables. Each working method opens its own ConnexionH2 and runs one prepared
 * statement. Any exception goes to ExceptionManager.showException instead of being thrown, and the
 * connection is closed in finally. Callers therefore never get an exception and must judge failure
 * from the returned value: an unchanged object, null, or a short list.
 */
package fr.evlanex.gestion.clotureAnnuelle;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

public class ANouveauChargeDAO implements DAO<ANouveauCharge> {
   
    @Override
    public ANouveauCharge create(ANouveauCharge obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The insert leaves out ANC_UTILISEE, so a new row gets whatever the table supplies
            // for it. getAnnee, getMontant, getRubrique and getLocataire must be non-null;
            // otherwise the NullPointerException is caught and reported and no row is written.
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_ANOUVEAUCHARGE_ANC (ANC_ANNEE, ANC_MONTANT, RUB_NUM, PER_NUM) VALUES ( ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1, obj.getAnnee().getValue());
            pstmt.setBigDecimal(2, obj.getMontant().toBigDecimal());
            // The rubrique's numProp goes into RUB_NUM and the tenant's num into PER_NUM, the same
            // keys find and getListeObjBy join on.
            pstmt.setInt(3, obj.getRubrique().getNumProp());
            pstmt.setInt(4, obj.getLocataire().getNum());
            pstmt.executeUpdate();
            // The generated ANC_NUM is copied back onto obj. If the insert or key read fails, obj
            // is returned with num unchanged (0 for a fresh object).
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public ANouveauCharge find(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        ANouveauCharge anc = null;
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The inner joins drop a row whose tenant, person or rubrique row is missing. In that
            // case find returns null, as it does for an unknown num or a failure. The Rubrique and
            // Locataire are new objects holding only the joined columns read below.
            PreparedStatement pstmt = connect.prepareStatement("SELECT ANC_NUM, ANC_ANNEE, ANC_MONTANT, RUB.RUB_NUM, PER.PER_NUM, ANC_UTILISEE,LOC_CODE,PER_NOM,PER_PRENOM,RUB_LIB,RUB_TYPE FROM T_ANOUVEAUCHARGE_ANC ANC INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=ANC.PER_NUM INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM INNER JOIN T_RUBRIQUE RUB ON RUB.RUB_NUM=ANC.RUB_NUM WHERE ANC_NUM=?");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            if(rs.next()) {
                anc = new ANouveauCharge();
                anc.setNum(rs.getInt("ANC_NUM"));
                // The year is stored as a plain int through Year.getValue in create and update,
                // and rebuilt here with Year.of.
                anc.setAnnee(Year.of(rs.getInt("ANC_ANNEE")));
                anc.setMontant(new BigDecimalCompta(rs.getBigDecimal("ANC_MONTANT")));
                // JDBC getBoolean gives false for SQL NULL, so a row whose ANC_UTILISEE was never
                // written reads as not used.
                anc.setUtilisee(rs.getBoolean("ANC_UTILISEE"));

                Rubrique rub = new Rubrique();
                rub.setNumProp(rs.getInt("RUB_NUM"));
                rub.setLibProp(rs.getString("RUB_LIB"));
                rub.setTypeProp(rs.getString("RUB_TYPE"));
                anc.setRubrique(rub);

                Locataire loc = new Locataire();
                loc.setNum(rs.getInt("PER_NUM"));
                loc.setCode(rs.getString("LOC_CODE"));
                loc.setNom(rs.getString("PER_NOM"));
                loc.setPrenom(rs.getString("PER_PRENOM"));
                anc.setLocataire(loc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return anc;
    }

    @Override
    public ANouveauCharge find(String code) {
        return null;
    }

    @Override
    public ANouveauCharge update(ANouveauCharge obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Unlike create, this also writes ANC_UTILISEE.
            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_ANOUVEAUCHARGE_ANC SET ANC_ANNEE=?, ANC_MONTANT=?, RUB_NUM=?, PER_NUM=?,ANC_UTILISEE=? WHERE ANC_NUM=?");
            pstmt.setInt(1, obj.getAnnee().getValue());
            pstmt.setBigDecimal(2, obj.getMontant().toBigDecimal());
            pstmt.setInt(3, obj.getRubrique().getNumProp());
            pstmt.setInt(4, obj.getLocataire().getNum());
            // getUtilisee is unboxed for setBoolean, so it must be non-null; otherwise nothing is
            // updated and the exception is reported.
            pstmt.setBoolean(5, obj.getUtilisee());
            pstmt.setInt(6, obj.getNum());
            // The affected row count is not checked: an ANC_NUM that matches no row updates
            // nothing, and obj is still returned as it was passed in.
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public void delete(ANouveauCharge obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("DELETE FROM T_ANOUVEAUCHARGE_ANC  WHERE ANC_NUM=?");
            // Only obj's num is used, so the other fields may be empty.
            pstmt.setInt(1, obj.getNum());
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
    public List<ANouveauCharge> getListeObj() {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }

    @Override
    public List<ANouveauCharge> getListeObjBy(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<ANouveauCharge> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Same columns and joins as find(int), but the filter is on the tenant's PER_NUM, so
            // num here is a person number, not an ANC_NUM.
            PreparedStatement pstmt = connect.prepareStatement("SELECT ANC_NUM, ANC_ANNEE, ANC_MONTANT, RUB.RUB_NUM, PER.PER_NUM, ANC_UTILISEE,LOC_CODE,PER_NOM,PER_PRENOM,RUB_LIB,RUB_TYPE FROM T_ANOUVEAUCHARGE_ANC ANC INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=ANC.PER_NUM INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM INNER JOIN T_RUBRIQUE RUB ON RUB.RUB_NUM=ANC.RUB_NUM WHERE LOC.PER_NUM=?");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()) {
                ANouveauCharge anc = new ANouveauCharge();
                anc.setNum(rs.getInt("ANC_NUM"));
                anc.setAnnee(Year.of(rs.getInt("ANC_ANNEE")));
                anc.setMontant(new BigDecimalCompta(rs.getBigDecimal("ANC_MONTANT")));
                anc.setUtilisee(rs.getBoolean("ANC_UTILISEE"));

                Rubrique rub = new Rubrique();
                rub.setNumProp(rs.getInt("RUB_NUM"));
                rub.setLibProp(rs.getString("RUB_LIB"));
                rub.setTypeProp(rs.getString("RUB_TYPE"));
                anc.setRubrique(rub);

                Locataire loc = new Locataire();
                loc.setNum(rs.getInt("PER_NUM"));
                loc.setCode(rs.getString("LOC_CODE"));
                loc.setNom(rs.getString("PER_NOM"));
                loc.setPrenom(rs.getString("PER_PRENOM"));
                anc.setLocataire(loc);

                // An exception partway through keeps the rows already added, so the returned list
                // may be partial. It is empty, never null, when nothing matches.
                liste.add(anc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }
    
}
