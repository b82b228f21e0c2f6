/*
 * Reads and writes contact records in T_PERSONNE_PER through the "metier" H2 database, for the
 * contact screen, which fills its list from getListe, loads one contact with find(int) and saves
 * it with create or update. Each method that queries opens its own ConnexionH2 and closes it in
 * finally, so no connection is kept between calls. Errors are never thrown to the caller: they are
 * passed to ExceptionManager.showException and the method returns what it had at that point (the
 * given object, null, or a list that may be empty or partly filled). Deletion goes to the person
 * DAO from DAOFactory, and four interface methods throw UnsupportedOperationException.
 */
package fr.evlanex.gestion.contact;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.CategoriePersonne;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the generic DAO contract for Personne; getListe returns lightweight MyIdentifiant
 * entries (number, company id, display label) instead of full Personne objects.
 */
public class ContactDAO implements DAO<Personne> {

    /**
     * create
     *
     * @param obj : Personne
     * @return : Personne
     */
    @Override
    public Personne create(Personne obj) {

        // A new ConnexionH2 per call; the finally block closes it whether the insert succeeds or
        // fails.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt;

            // The 28 placeholders follow the 28 listed columns in order, matching setter indices 1
            // to 28; adding a column means adding a ? and shifting every index after it.
            // RETURN_GENERATED_KEYS is what lets the new PER_NUM be read back after executeUpdate.
            pstmt = connect.prepareStatement(
                    " INSERT INTO T_PERSONNE_PER ( "
                    + " PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, PER_DATENAISSANCE, "
                    + " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, "
                    + " PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, "
                    + " PER_REMARQUE, PER_DOSSIER, QUA_NUM, TPP_NUM, CTP_NUM, AGE_NUM, PER_ACTIF "
                    + " ) "
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ",
                    PreparedStatement.RETURN_GENERATED_KEYS);

            pstmt.setString(1, obj.getIdSociete());
            pstmt.setString(2, obj.getNom());
            pstmt.setString(3, obj.getPrenom());
            pstmt.setString(4, obj.getProfession());
            pstmt.setString(5, obj.getSiretTVA());
            // Personne keeps an empty birth date as UtilForm.DATEMIN, never null, so Date.valueOf
            // always gets a date here.
            pstmt.setDate(6, Date.valueOf(obj.getDateNaissance()));
            pstmt.setString(7, obj.getLieuNaissance());
            pstmt.setString(8, obj.getAdresse1());
            pstmt.setString(9, obj.getAdresse2());
            pstmt.setString(10, obj.getAdresse3());
            pstmt.setString(11, obj.getCP());
            pstmt.setString(12, obj.getVille());
            pstmt.setString(13, obj.getPays());
            pstmt.setString(14, obj.getTel1());
            pstmt.setString(15, obj.getTel2());
            pstmt.setString(16, obj.getTel3());
            pstmt.setString(17, obj.getTel4());
            pstmt.setString(18, obj.getEmail1());
            pstmt.setString(19, obj.getEmail2());
            pstmt.setString(20, obj.getEmail3());
            pstmt.setString(21, obj.getEmail4());
            pstmt.setString(22, obj.getRemarque());
            pstmt.setString(23, obj.getDossier());
            // Only the numbers of the quality, payment type and category are stored, as foreign
            // keys; if any of these objects is null the call throws, the catch shows the error and
            // no row is inserted.
            pstmt.setInt(24, obj.getQualite().getNum());
            pstmt.setInt(25, obj.getTypePaiement().getNum());
            pstmt.setInt(26, obj.getCategorie().getNum());
            // AGE_NUM is always written as the constant 1, whatever obj holds.
            pstmt.setInt(27, 1);
            // The active flag comes from obj; find only returns rows where PER_ACTIF is TRUE, so a
            // row inserted inactive cannot be read back through find.
            pstmt.setBoolean(28, obj.isActif());

            pstmt.executeUpdate();

            // When the database returns a key, its first column becomes obj's number, which the
            // controller then uses for the history line and the folder; if no key comes back, obj
            // keeps the number it already had.
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }

        } catch (Exception e) {
            // The caller is not told of a failure: it still gets obj, without a new number.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // The same instance that was passed in is returned, now carrying the generated number.
        return obj;
    }

    /**
     * find
     *
     * @param num : Integer
     * @return : Personne
     */
    @Override
    public Personne find(int num) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        // Stays null when no active row has this number or when the query fails, so callers get
        // null in both cases and must check for it.
        Personne obj = null;

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt;

            // The inner joins drop a person whose quality or category row is missing, and
            // PER_ACTIF = TRUE hides archived persons; in both cases find returns null. The
            // payment type table is not joined, only its number is selected.
            pstmt = connect.prepareStatement(
                    " SELECT PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, PER_LIEUNAISSANCE, "
                    + " PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, PER_TEL1, PER_TEL2, "
                    + " PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, "
                    + " PER_DOSSIER, PER_DATENAISSANCE, PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, "
                    + " CTP.CTP_NUM AS CTP_NUM, CTP_LIB, PER.TPP_NUM AS TPP_NUM "
                    + " FROM T_PERSONNE_PER PER "
                    + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
                    + " INNER JOIN T_CATEGORIEPERSONNE_CTP CTP ON PER.CTP_NUM = CTP.CTP_NUM "
                    + " WHERE PER_NUM = ? "
                    + " AND PER_ACTIF = TRUE "
            );

            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {

                obj = new Personne();
                // The number is taken from the argument, since the query does not select PER_NUM.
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
                // A SQL NULL birth date becomes a null LocalDate rather than a default date.
                obj.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());
                // Qualité et catégorie
                Qualite qua = new Qualite();
                // Quality and category are built from the joined columns, so they carry their
                // labels as well as their numbers.
                qua.setNum(rs.getInt("QUA_NUM"));
                qua.setLib(rs.getString("QUA_LIB"));
                qua.setLibLong(rs.getString("QUA_LIBLONG"));
                obj.setQualite(qua);
                CategoriePersonne cat = new CategoriePersonne();
                cat.setNum(rs.getInt("CTP_NUM"));
                cat.setLibelle(rs.getString("CTP_LIB"));
                obj.setCategorie(cat);
                // With no join on the payment type, only its number is known and its label is set
                // to an empty string.
                obj.setTypePaiement(new TypePaiement(rs.getInt("TPP_NUM"), ""));

            }
        } catch (Exception e) {
            // Any failure while reading leaves obj null or partly filled; the error is shown and
            // not rethrown.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return obj;

    }

    /**
     * update
     *
     * @param obj : Personne
     * @return : Personne
     */
    @Override
    public Personne update(Personne obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt;

            // 26 placeholders: 25 SET columns, then PER_NUM in the WHERE clause. PER_IDSOCIETE,
            // AGE_NUM and PER_ACTIF are not in the SET list, so update leaves them unchanged. The
            // commas written before PER_DATENAISSANCE and PER_TEL1 keep the list valid, so edits
            // must keep exactly one comma between assignments.
            pstmt = connect.prepareStatement(
                    " UPDATE T_PERSONNE_PER SET " // Modification du contact
                    + " PER_NOM = ?, "
                    + " PER_PRENOM = ?, "
                    + " PER_PROFESSION = ?, "
                    + " PER_SIRETTVA = ? "
                    + " ,PER_DATENAISSANCE = ?, "
                    + " PER_LIEUNAISSANCE = ?, "
                    + " PER_ADRESSE1 = ?, "
                    + " PER_ADRESSE2 = ?, "
                    + " PER_ADRESSE3 = ?, "
                    + " PER_CP = ?, "
                    + " PER_VILLE = ?, "
                    + " PER_PAYS = ? "
                    + " ,PER_TEL1 = ?, "
                    + " PER_TEL2 = ?, "
                    + " PER_TEL3 = ?, "
                    + " PER_TEL4 = ?, "
                    + " PER_EMAIL1 = ?, "
                    + " PER_EMAIL2 = ?, "
                    + " PER_EMAIL3 = ?, "
                    + " PER_EMAIL4 = ?, "
                    + " PER_REMARQUE = ?, "
                    + " PER_DOSSIER = ?, "
                    + " QUA_NUM = ?, TPP_NUM = ?, CTP_NUM = ? "
                    + " WHERE PER_NUM = ? ",
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            pstmt.setString(1, obj.getNom());
            pstmt.setString(2, obj.getPrenom());
            pstmt.setString(3, obj.getProfession());
            pstmt.setString(4, obj.getSiretTVA());
            // Date.valueOf(LocalDate) throws on null, so a null birth date makes this call fail;
            // the catch shows the error and the row is left unchanged.
            pstmt.setDate(5, Date.valueOf(obj.getDateNaissance()));
            pstmt.setString(6, obj.getLieuNaissance());
            pstmt.setString(7, obj.getAdresse1());
            pstmt.setString(8, obj.getAdresse2());
            pstmt.setString(9, obj.getAdresse3());
            pstmt.setString(10, obj.getCP());
            pstmt.setString(11, obj.getVille());
            pstmt.setString(12, obj.getPays());
            pstmt.setString(13, obj.getTel1());
            pstmt.setString(14, obj.getTel2());
            pstmt.setString(15, obj.getTel3());
            pstmt.setString(16, obj.getTel4());
            pstmt.setString(17, obj.getEmail1());
            pstmt.setString(18, obj.getEmail2());
            pstmt.setString(19, obj.getEmail3());
            pstmt.setString(20, obj.getEmail4());
            pstmt.setString(21, obj.getRemarque());
            pstmt.setString(22, obj.getDossier());
            // As in create, quality, payment type and category must be non-null objects; only
            // their numbers are written.
            pstmt.setInt(23, obj.getQualite().getNum());
            pstmt.setInt(24, obj.getTypePaiement().getNum());
            pstmt.setInt(25, obj.getCategorie().getNum());
            // Identifiant de la personne
            pstmt.setInt(26, obj.getNum());

            // A number that matches no row updates nothing and raises no error; unlike find, the
            // WHERE clause does not filter on PER_ACTIF, so an archived row can still be updated.
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // The object is returned as given; nothing from the database is read back.
        return obj;
    }

    /**
     * delete
     *
     * @param obj : Personne
     */
    @Override
    public void delete(Personne obj) {
        // Deletion is forwarded to the general person DAO, so a contact is removed the same way as
        // any other Personne; this method opens no connection itself.
        DAOFactory.getPersonneDAO().delete(obj);
    }

    /**
     * getListe
     *
     * @return : List
     */
    @Override
    public List<MyIdentifiant> getListe() {

        // Filled row by row; it stays empty when the view has no rows or when the query fails
        // before the first row.
        List<MyIdentifiant> listDATA = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            Statement statement;

            statement = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY
            );

            ResultSet result;
            // Rows, their filter and their order come from the view V_LISTEPERSONNE; only PER_NUM,
            // PER_IDSOCIETE, PER_NOM and PER_PRENOM are read from each.
            result = statement.executeQuery(
                    " SELECT *"
                    + " FROM V_LISTEPERSONNE "
            );

            while (result.next()) {
                int num = result.getInt("PER_NUM");
                String idsociete = result.getString("PER_IDSOCIETE");
                String nom = result.getString("PER_NOM");
                String prenom = result.getString("PER_PRENOM");
                // Alimentation de l'objet Identifiant
                MyIdentifiant identifiant = new MyIdentifiant();
                identifiant.setPerNum(num);
                identifiant.setIdSociete(idsociete);
                // The label is the name, one space, then the first name: PER_NOM "Durand" and
                // PER_PRENOM "Marie" give "Durand Marie". A null column appears as the text "null"
                // in the label.
                identifiant.setAffichage(nom + " " + prenom);
                // Ajout à la liste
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
     * Lists archived persons: rows with PER_ACTIF false, no PER_PERPRINCIPALE and no entry in any
     * of the nine role tables joined below. It is not part of the DAO interface, so it must be
     * called on a ContactDAO reference.
     */
    public List<Personne> getListeArchives() {
        List<Personne> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            Statement statement;

            statement = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            ResultSet result;

            // Each LEFT OUTER JOIN finds the person's row in one role table, and the WHERE clause
            // keeps a person only when all nine joins found nothing, so anyone who is still a
            // supplier, owner, tenant or holds any other listed role is left out. The subquery
            // sorts by its second column (PER_IDSOCIETE) then PER_NUM; the outer join back to
            // T_PERSONNE_PER adds the address and folder columns.
            result = statement.executeQuery(
                    " SELECT PER.PER_NUM, PER.PER_NOM, PER.PER_PRENOM, PER.PER_ADRESSE1, PER.PER_ADRESSE2, "
                    + " PER.PER_ADRESSE3, PER.PER_CP, PER.PER_VILLE, PER.PER_DOSSIER "
                    + " FROM ("
                    + " SELECT PER.PER_NUM, PER.PER_IDSOCIETE, PER.PER_NOM, PER.PER_PRENOM "
                    + " FROM PUBLIC.T_PERSONNE_PER PER "
                    + " LEFT OUTER JOIN PUBLIC.T_FOURNISSEUR_FOU FOU ON FOU.PER_NUM = PER.PER_NUM "
                    + " LEFT OUTER JOIN PUBLIC.T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = PER.PER_NUM "
                    + " LEFT OUTER JOIN PUBLIC.T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = PER.PER_NUM "
                    + " LEFT OUTER JOIN PUBLIC.T_ORGANISME_ORG ORG ON ORG.PER_NUM = PER.PER_NUM "
                    + " LEFT OUTER JOIN PUBLIC.T_ASSUREUR_ASS ASS ON ASS.PER_NUM = PER.PER_NUM "
                    + " LEFT OUTER JOIN PUBLIC.T_CAUTION_CAU CAU ON CAU.PER_NUM = PER.PER_NUM "
                    + " LEFT OUTER JOIN PUBLIC.T_CENTREIMPOT_CIM CIM ON CIM.PER_NUM = PER.PER_NUM "
                    + " LEFT OUTER JOIN PUBLIC.T_COLLABORATEUR_COL COL ON COL.PER_NUM = PER.PER_NUM "
                    + " LEFT OUTER JOIN PUBLIC.T_PROMOTEUR_PRM PRM ON PRM.PER_NUM = PER.PER_NUM "
                    + " WHERE (PER_PERPRINCIPALE IS NULL) "
                    + " AND ((PRM.PER_NUM IS NULL) "
                    + " AND ((COL.PER_NUM IS NULL) "
                    + " AND ((CIM.PER_NUM IS NULL) "
                    + " AND ((CAU.PER_NUM IS NULL) "
                    + " AND ((PRO.PER_NUM IS NULL) "
                    + " AND ((FOU.PER_NUM IS NULL) "
                    + " AND ((LOC.PER_NUM IS NULL) "
                    + " AND ((ORG.PER_NUM IS NULL) "
                    + " AND ((PER_ACTIF IS FALSE) "
                    + " AND (ASS.PER_NUM IS NULL)))))))))) "
                    + " ORDER BY 2, 1 "
                    + " ) AS VUE "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = VUE.PER_NUM "
                    + " WHERE PER.PER_ACTIF = FALSE "
            );

            while (result.next()) {

                // Only the selected columns are set; every other field of the Personne keeps its
                // default value.
                Personne personne = new Personne();
                // Personne
                personne.setNum(result.getInt("PER_NUM"));
                personne.setNom(result.getString("PER_NOM"));
                personne.setPrenom(result.getString("PER_PRENOM"));
                personne.setAdresse1(result.getString("PER_ADRESSE1"));
                personne.setAdresse2(result.getString("PER_ADRESSE2"));
                personne.setAdresse3(result.getString("PER_ADRESSE3"));
                personne.setCP(result.getString("PER_CP"));
                personne.setVille(result.getString("PER_VILLE"));
                personne.setDossier(result.getString("PER_DOSSIER"));
                // Ajout à la liste
                listDATA.add(personne);
            }
        } catch (Exception e) {
            // A failure mid-loop leaves the persons read so far in the returned list.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * getListeBy
     *
     * @param num : Integer
     * @return : List
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        // Throws for every argument; nothing is queried.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");

    }

    /**
     * getListeObj
     *
     * @return : List
     */
    @Override
    public List<Personne> getListeObj() {
        // Throws on every call; getListeArchives is the only method here that returns full
        // Personne objects for a list.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * find
     *
     * @param code : String
     * @return : Personne
     */
    @Override
    public Personne find(String code) {
        // Throws for every code; lookup is only by number, through find(int).
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * getListeObjBy
     *
     * @param num : Integer
     * @return : List
     */
    @Override
    public List<Personne> getListeObjBy(int num) {
        // Throws for every number; no filtered list of Personne objects is available from this
        // DAO.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
