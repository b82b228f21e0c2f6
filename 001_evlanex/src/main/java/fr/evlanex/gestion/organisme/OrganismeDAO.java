/*
 * Reads and writes organisme records in the "metier" H2 database. An organisme is a person row in
 * T_PERSONNE_PER plus a T_ORGANISME_ORG row that carries the same PER_NUM. Create, update and
 * delete go through the person DAO from DAOFactory, and this class adds only the link row. Reads
 * join the person with its qualité and payment type and keep active persons only. Methods that
 * query directly open their own ConnexionH2 and close it in finally. Exceptions caught there go to
 * ExceptionManager.showException instead of propagating, so callers get a default object, false or
 * a partial list back.
 */
package fr.evlanex.gestion.organisme;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Requêtes à la base de données.
 */
public class OrganismeDAO implements DAO<Organisme> {

    @Override
    public Organisme create(Organisme obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            // The person must be created first: the number it returns becomes the PER_NUM of the
            // link row, which is how find and getListeObj later join the two tables.
            Personne myPersonne = DAOFactory.getPersonneDAO().create(obj);
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_ORGANISME_ORG ( "
                    + " PER_NUM "
                    + " ) "
                    + " VALUES (?) ", Statement.RETURN_GENERATED_KEYS);
            // Only PER_NUM is written, so an organisme row holds nothing beyond its link to the
            // person.
            pstmt.setInt(1, myPersonne.getNum());
            pstmt.executeUpdate();
            // The number is copied back only after both inserts succeed. If either fails, the
            // caller gets obj back without this assignment.
            obj.setNum(myPersonne.getNum());

        } catch (Exception e) {
            // The error is shown and swallowed, so create never throws and always returns obj.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public Organisme find(int num) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        // This default instance is returned when no row matches. That happens when the number is
        // unknown, the person is inactive, the person has no T_ORGANISME_ORG row, or a qualité or
        // payment type row is missing, because all three joins are INNER.
        Organisme organisme = new Organisme();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, "
                            + " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3,  PER_CP, PER_VILLE, PER_PAYS, PER_TEL1, "
                            + " PER_TEL2, PER_TEL3, PER_TEL4, PER.PER_LABELTEL1, PER.PER_LABELTEL2, PER.PER_LABELTEL3, "
                            + " PER.PER_LABELTEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, "
                            + " PER_DOSSIER, PER_DATENAISSANCE, PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, "
                            + " PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE "
                            + " FROM T_PERSONNE_PER PER "
                            + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
                            + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
                            + " INNER JOIN T_ORGANISME_ORG ORG ON ORG.PER_NUM = PER.PER_NUM "
                            + " WHERE PER.PER_NUM = " + num
                            + " AND PER.PER_ACTIF = TRUE ");
            if (result.next()) {
                // PER_DATENAISSANCE can be NULL, so it is tested before toLocalDate. The Agence is
                // a fresh empty instance and is not loaded from the row.
                organisme = new Organisme(result.getString("PER_IDSOCIETE"),
                        num, result.getString("PER_NOM"), result.getString("PER_PRENOM"),
                        result.getString("PER_PROFESSION"), result.getString("PER_SIRETTVA"),
                        result.getString("PER_LIEUNAISSANCE"), result.getString("PER_ADRESSE1"),
                        result.getString("PER_ADRESSE2"), result.getString("PER_ADRESSE3"),
                        result.getString("PER_CP"), result.getString("PER_VILLE"),
                        result.getString("PER_PAYS"), result.getString("PER_TEL1"),
                        result.getString("PER_TEL2"), result.getString("PER_TEL3"),
                        result.getString("PER_TEL4"), result.getString("PER_LABELTEL1"),
                        result.getString("PER_LABELTEL2"), result.getString("PER_LABELTEL3"),
                        result.getString("PER_LABELTEL4"), result.getString("PER_EMAIL1"),
                        result.getString("PER_EMAIL2"), result.getString("PER_EMAIL3"),
                        result.getString("PER_EMAIL4"), result.getString("PER_REMARQUE"),
                        result.getString("PER_DOSSIER"), result.getDate("PER_DATENAISSANCE") == null ? null : result.getDate("PER_DATENAISSANCE").toLocalDate(),
                        new Qualite(result.getInt("QUA_NUM"), result.getString("QUA_LIB"), result.getString("QUA_LIBLONG")),
                        new TypePaiement(result.getInt("TPP_NUM"), result.getString("TPP_LIB"), result.getInt("TPP_POS"), result.getString("TPP_TYPE")),
                        new Agence());

            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return organisme;
    }

    @Override
    public Organisme update(Organisme obj) {

        try {
            // Before delegating, the organisme is attached to the agence that AgenceController
            // currently returns. This replaces whatever agence it carried.
            obj.setAgence(AgenceController.getAgence());
            // Only person data is updated, since the organisme table holds nothing but the PER_NUM
            // link.
            DAOFactory.getPersonneDAO().update(obj);
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return obj;
    }

    @Override
    public void delete(Organisme obj) {
        // No statement on T_ORGANISME_ORG is issued here; what happens to the record is decided by
        // the person DAO's delete.
        DAOFactory.getPersonneDAO().delete(obj);
    }

    /**
     * Uses the same joins and active filter as find(int).
     */
    @Override
    public List<Organisme> getListeObj() {
        // Stays empty when no active organisme exists. If reading fails partway, it keeps the rows
        // mapped before the error.
        List<Organisme> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT PER.PER_NUM, PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, "
                            + " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3,  PER_CP, PER_VILLE, PER_PAYS, "
                            + " PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER.PER_LABELTEL1, PER.PER_LABELTEL2,  PER.PER_LABELTEL3, "
                            + " PER.PER_LABELTEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4,  PER_REMARQUE, PER_DOSSIER, "
                            + " PER_DATENAISSANCE, PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB,  QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, TPP_LIB, "
                            + " TPP_POS, TPP_TYPE  " + "FROM T_PERSONNE_PER PER  INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
                            + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM  INNER JOIN T_ORGANISME_ORG ORG ON ORG.PER_NUM = PER.PER_NUM "
                            + " WHERE PER.PER_ACTIF = TRUE ");
            while (result.next()) {
                // Unlike find, the number comes from the PER_NUM column, because there is no input
                // number to reuse.
                Organisme organisme = new Organisme(result.getString("PER_IDSOCIETE"),
                        result.getInt("PER_NUM"), result.getString("PER_NOM"), result.getString("PER_PRENOM"),
                        result.getString("PER_PROFESSION"), result.getString("PER_SIRETTVA"),
                        result.getString("PER_LIEUNAISSANCE"), result.getString("PER_ADRESSE1"),
                        result.getString("PER_ADRESSE2"), result.getString("PER_ADRESSE3"),
                        result.getString("PER_CP"), result.getString("PER_VILLE"),
                        result.getString("PER_PAYS"), result.getString("PER_TEL1"),
                        result.getString("PER_TEL2"), result.getString("PER_TEL3"),
                        result.getString("PER_TEL4"), result.getString("PER_LABELTEL1"),
                        result.getString("PER_LABELTEL2"), result.getString("PER_LABELTEL3"),
                        result.getString("PER_LABELTEL4"), result.getString("PER_EMAIL1"),
                        result.getString("PER_EMAIL2"), result.getString("PER_EMAIL3"),
                        result.getString("PER_EMAIL4"), result.getString("PER_REMARQUE"),
                        result.getString("PER_DOSSIER"), result.getDate("PER_DATENAISSANCE") == null ? null : result.getDate("PER_DATENAISSANCE").toLocalDate(),
                        new Qualite(result.getInt("QUA_NUM"), result.getString("QUA_LIB"), result.getString("QUA_LIBLONG")),
                        new TypePaiement(result.getInt("TPP_NUM"), result.getString("TPP_LIB"), result.getInt("TPP_POS"), result.getString("TPP_TYPE")),
                        new Agence());
                listDATA.add(organisme);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    public Boolean isUsed(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            Connection connect = connexionH2.getConnection("metier");
            // Checks whether any T_LOCATAIRE_LOC row refers to this organisme through ORG_NUM.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT ORG_NUM "
                    + " FROM T_LOCATAIRE_LOC "
                    + " WHERE ORG_NUM = ? ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            // At least one matching row gives true. No row gives false, and the finally block
            // still closes the connection before returning.
            return (rs.next());

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // Reached only after an exception, so a failed query reports the organisme as unused.
        return false;
    }

    /**
     * Rewrites PER_DOSSIER for every active organisme, one UPDATE per row, all on the single
     * connection opened here.
     */
    public void updateDossier() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER_NOM, PER.PER_NUM "
                    + " FROM T_PERSONNE_PER PER "
                    + " INNER JOIN T_ORGANISME_ORG ORG ON PER.PER_NUM = ORG.PER_NUM "
                    + " WHERE PER_ACTIF = TRUE ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // A bare Personne holding only number and name is built. The value getDossier
                // returns after majDossier("") is what gets stored.
                Personne obj = new Personne();
                obj.setNum(rs.getInt("PER_NUM"));
                obj.setNom(rs.getString("PER_NOM"));
                obj.majDossier("");
                PreparedStatement pstmt2 = connect.prepareStatement("UPDATE T_PERSONNE_PER SET PER_DOSSIER=? WHERE PER_NUM=?");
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

    /**
     * This method and the three below throw UnsupportedOperationException on every call, so
     * callers of the DAO interface must not use them for organismes.
     */
    @Override
    public List<Organisme> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Organisme find(String code) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
