/*
 * Stores tax-office centres in the H2 "metier" database as a person row plus a row in
 * T_CENTREIMPOT_CIM whose PER_NUM points at that person. Writes to the person columns go through
 * the person DAO from DAOFactory, while reads join the person, quality, payment-type and centre
 * tables directly. Each method that opens a ConnexionH2 closes it in finally. Each such method
 * also passes any exception to ExceptionManager.showException instead of throwing it, so the
 * caller gets a default value: the given object, null, false or the list built so far.
 */
package fr.evlanex.gestion.centreDesImpots;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CentreDesImpotsDAO implements DAO<CentreDesImpots> {
    @Override
    public CentreDesImpots create(CentreDesImpots obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect=connexionH2.getConnection("metier");
            // The person insert runs first so that the number it returns can be copied into obj
            // and used as the key of the centre row.
            obj.setNum(DAOFactory.getPersonneDAO().create(obj).getNum());
            PreparedStatement pstmt= connect.prepareStatement("" +
                    " INSERT INTO T_CENTREIMPOT_CIM (" +
                    "  PER_NUM" +
                    "  )" +
                    "  VALUES (?) ");
            pstmt.setInt(1, obj.getNum());
            pstmt.executeUpdate();
        }catch (Exception e){
            ExceptionManager.showException(e);
        }finally {
            connexionH2.closeConnection();
        }
        // Returned even when an exception was caught, in which case the centre row may not have
        // been written.
        return obj;
    }

    /**
     * Returns true when at least one T_LOT_LOT row has CIM_NUM equal to the centre's number, for
     * example centre 12 referenced by one lot. Returns false when no row matches or when the query
     * fails.
     */
    public Boolean isUsed(CentreDesImpots obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect=connexionH2.getConnection("metier");
            PreparedStatement pstmt= connect.prepareStatement("" +
                    " SELECT LOT_NUM " +
                    " FROM T_LOT_LOT " +
                    " WHERE CIM_NUM = ? ");
            pstmt.setInt(1, obj.getNum());
            ResultSet rs=pstmt.executeQuery();
            // One matching row is enough; the remaining rows are never read.
            if (rs.next()){
                return true;
            }
        }catch (Exception e){
            ExceptionManager.showException(e);
            return false;
        }finally {
            connexionH2.closeConnection();
        }
        return false;
    }

    @Override
    public CentreDesImpots find(String code) {
        return null;
    }

    @Override
    public CentreDesImpots find(int num) {

        // Because of the inner joins, a person with no quality, no payment type, no centre row or
        // PER_ACTIF false yields no row, and the method then returns null.
        ConnexionH2 connexionH2 = new ConnexionH2();
        CentreDesImpots obj = null;
        try {
            Connection connect=connexionH2.getConnection("metier");
            PreparedStatement pstmt= connect.prepareStatement(" " +
                    " SELECT PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA," +
                    " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, " +
                    " PER_TEL1,  PER_TEL2, PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4," +
                    " PER_REMARQUE, PER_DOSSIER, PER_DATENAISSANCE, PER_NOMNAISSANCE," +
                    " PER.QUA_NUM AS QUA_NUM," +
                    " QUA.QUA_LIB, QUA.QUA_LIBLONG," +
                    " PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE," +
                    "AGE_NUM " +
                    " FROM T_PERSONNE_PER PER " +
                    " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM " +
                    " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM " +
                    " INNER JOIN T_CENTREIMPOT_CIM CIM ON CIM.PER_NUM=PER.PER_NUM " +
                    " WHERE PER.PER_NUM = ? " +
                    " AND PER_ACTIF = TRUE ");
            pstmt.setInt(1, num);
            ResultSet rs=pstmt.executeQuery();
            if (rs.next()){
                obj = new CentreDesImpots();
                obj.setIdSociete(rs.getString("PER_IDSOCIETE"));
                obj.setNum(num);
                obj.setNom(rs.getString("PER_NOM"));
                obj.setPrenom(rs.getString("PER_PRENOM"));
                obj.setProfession(rs.getString("PER_PROFESSION"));
                obj.setSiretTVA(rs.getString("PER_SIRETTVA"));
                obj.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
                obj.setAdresse1(rs.getString("PER_ADRESSE1"));
                obj.setAdresse2(rs.getString("PER_ADRESSE2"));
                obj.setAdresse3(rs.getString("PER_ADRESSE3"));
                obj.setCP(rs.getString("PER_CP"));
                obj.setVille(rs.getString("PER_VILLE"));
                obj.setPays(rs.getString("PER_PAYS"));
                obj.setTel1(rs.getString("PER_TEL1"));
                obj.setTel2(rs.getString("PER_TEL2"));
                obj.setTel3(rs.getString("PER_TEL3"));
                obj.setTel4(rs.getString("PER_TEL4"));
                obj.setEmail1(rs.getString("PER_EMAIL1"));
                obj.setEmail2(rs.getString("PER_EMAIL2"));
                obj.setEmail3(rs.getString("PER_EMAIL3"));
                obj.setEmail4(rs.getString("PER_EMAIL4"));
                obj.setRemarque(rs.getString("PER_REMARQUE"));
                obj.setDossier(rs.getString("PER_DOSSIER"));
                // a centre des impots usually has no birth date
                java.sql.Date dateNaissance = rs.getDate("PER_DATENAISSANCE");
                // getDate yields null for an empty column, so toLocalDate is called only on a real
                // date.
                obj.setDateNaissance(dateNaissance != null ? dateNaissance.toLocalDate() : null);
                Qualite qua = new Qualite();
                qua.setNum(rs.getInt("QUA_NUM"));
                qua.setLib(rs.getString("QUA_LIB"));
                qua.setLibLong(rs.getString("QUA_LIBLONG"));
                obj.setQualite(qua);
                TypePaiement tpp = new TypePaiement();
                tpp.setNum(rs.getInt("TPP_NUM"));
                tpp.setLib(rs.getString("TPP_LIB"));
                tpp.setType(rs.getString("TPP_TYPE"));
                tpp.setPos(rs.getInt("TPP_POS"));
                // Only the agency number is read; the other agency fields keep their defaults.
                obj.setAgence(new Agence());
                obj.getAgence().setNum(rs.getInt("AGE_NUM"));
                obj.setNomNaissance(rs.getString("PER_NOMNaissance"));
                obj.setTypePaiement(tpp);
            }
        }catch (Exception e){
            ExceptionManager.showException(e);
        }finally {
            connexionH2.closeConnection();
        }

        return obj;
    }

    @Override
    public CentreDesImpots update(CentreDesImpots obj) {
        // Only the person row is rewritten; create stores nothing in the centre row except
        // PER_NUM.
        DAOFactory.getPersonneDAO().update(obj);

        return obj;
    }

    @Override
    public void delete(CentreDesImpots obj) {
        // Deletion is handed to the person DAO with the centre object itself.
        DAOFactory.getPersonneDAO().delete(obj);
    }

    @Override
    public List<MyIdentifiant> getListe() {
        // Each active centre becomes one MyIdentifiant keyed by PER_NUM and displayed as name then
        // first name; nom "Centre" and prenom "Est" give "Centre Est".
        List<MyIdentifiant> listDATA = new ArrayList<MyIdentifiant>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect=connexionH2.getConnection("metier");
            PreparedStatement pstmt= connect.prepareStatement("" +
                    " SELECT PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER.PER_NUM " +
                    " FROM T_PERSONNE_PER PER " +
                    " INNER JOIN T_CENTREIMPOT_CIM CIM ON PER.PER_NUM = CIM.PER_NUM " +
                    " WHERE PER_ACTIF = TRUE ");
            ResultSet rs= pstmt.executeQuery();
            while (rs.next()){
                String idsociete = rs.getString("PER_IDSOCIETE");
                String nom  = rs.getString("PER_NOM");
                String prenom  = rs.getString("PER_PRENOM");
                MyIdentifiant identifiant = new MyIdentifiant();
                identifiant.setPerNum(rs.getInt("PER_NUM"));
                identifiant.setIdSociete(idsociete);
                identifiant.setAffichage(nom + " " +prenom);
                listDATA.add(identifiant);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Recomputes the folder value of every active centre. Each row is rebuilt as a plain Personne
     * holding only its number and name, majDossier("") fills its dossier, and that value is
     * written to PER_DOSSIER on the same connection while the outer result set is still open.
     */
    public void updateDossier() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect=connexionH2.getConnection("metier");
            PreparedStatement pstmt= connect.prepareStatement("" +
                    " SELECT PER_NOM, PER.PER_NUM " +
                    " FROM T_PERSONNE_PER PER " +
                    " INNER JOIN T_CENTREIMPOT_CIM CIM ON PER.PER_NUM = CIM.PER_NUM " +
                    " WHERE PER_ACTIF = TRUE ");
            ResultSet rs= pstmt.executeQuery();
            while (rs.next()){
                Personne obj = new Personne();
                obj.setNum(rs.getInt("PER_NUM"));
                obj.setNom(rs.getString("PER_NOM"));
                obj.majDossier("");
                // A new update statement is prepared for each row read.
                PreparedStatement pstmt2= connect.prepareStatement(" " +
                        " UPDATE T_PERSONNE_PER " +
                        " SET PER_DOSSIER = ? " +
                        " WHERE PER_NUM = ? ");
                pstmt2.setString(1, obj.getDossier());
                pstmt2.setInt(2, obj.getNum());
                pstmt2.executeUpdate();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }

    @Override
    public List<CentreDesImpots> getListeObj() {
        return null;
    }

    @Override
    public List<CentreDesImpots> getListeObjBy(int num) {
        return null;
    }
}
