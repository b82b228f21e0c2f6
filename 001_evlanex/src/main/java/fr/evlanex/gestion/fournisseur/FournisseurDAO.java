/*
 * Reads and writes suppliers, each stored as a person row in T_PERSONNE_PER joined by PER_NUM to a
 * row in T_FOURNISSEUR_FOU that holds the code, contact and category. Writes go through
 * PersonneDAO for the person part: create inserts the person first to obtain its number, while
 * update and supprimer write the supplier row first and then hand off to it. find and getListeObj
 * join the person, quality, payment type and category tables and keep active rows of the agency
 * from SocieteController.getMyAgence(). They also fetch each bank account through
 * CompteBancaireDAO. Each method that runs SQL opens its own ConnexionH2 on "metier", closes it in
 * finally, and passes exceptions to ExceptionManager.showException instead of throwing them.
 */
package fr.evlanex.gestion.fournisseur;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.parametre.CategorieFournisseur;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.societe.SocieteController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class FournisseurDAO implements DAO<Fournisseur> {

    /**
     * Inserts the person part through PersonneDAO.create, then the supplier row keyed by the
     * returned person number, and copies that number into obj. obj.getCategorieFournisseur() must
     * not be null. A failure is shown rather than thrown, and obj is returned in both cases.
     */
    @Override
    public Fournisseur create(Fournisseur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            // The person goes first because its number becomes PER_NUM of the supplier row; the
            // Fournisseur itself is passed as the Personne to insert.
            Personne myPersonne = DAOFactory.getPersonneDAO().create(obj);

            Connection connect = connexionH2.getConnection("metier");
            int num = myPersonne.getNum();

            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_FOURNISSEUR_FOU ("
                    + "  FOU_CODE, FOU_CONTACT, CFO_NUM, PER_NUM "
                    + " )  VALUES (?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getCode());
            pstmt.setString(2, obj.getContact());
            pstmt.setInt(3, obj.getCategorieFournisseur().getNum());
            pstmt.setInt(4, num);

            pstmt.executeUpdate();
            // This line is skipped when the insert throws.
            obj.setNum(num);

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Returns a fully populated supplier, or null when no active person with this number belongs
     * to the current agency. Because the joins are inner joins, it also returns null when that
     * person lacks a supplier row, quality, payment type or category. If an exception occurs after
     * the row is read, the partly filled object is still returned.
     */
    @Override
    public Fournisseur find(int num) {

        Fournisseur fou = null;
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, PER_LIEUNAISSANCE, "
                    + " PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, PER_NOMNAISSANCE, "
                    + " PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_LABELTEL1, PER_LABELTEL2, PER_LABELTEL3, "
                    + " PER_LABELTEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, "
                    + " PER_DATENAISSANCE, PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, "
                    + " TPP_LIB, TPP_POS, TPP_TYPE, FOU_CODE, FOU_CONTACT, CFO.CFO_NUM AS CFO_NUM, CFO_LIB "
                    + " FROM T_PERSONNE_PER PER "
                    + " JOIN T_FOURNISSEUR_FOU FOU ON PER.PER_NUM = FOU.PER_NUM "
                    + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
                    + " JOIN T_CATEGORIEFOURNISSEUR_CFO CFO ON CFO.CFO_NUM = FOU.CFO_NUM "
                    + " WHERE PER.PER_NUM = ? AND PER.AGE_NUM = ? "
                    + " AND PER.PER_ACTIF = TRUE ");
            
            pstmt.setInt(1, num);
            // Agency filter: a supplier of another agency is not found even with an existing
            // number.
            pstmt.setInt(2, SocieteController.getMyAgence().getNum());
            ResultSet rs = pstmt.executeQuery();

            // Only the first matching row is read.
            if (rs.next()) {
                fou = new Fournisseur();
                fou.setCode(rs.getString("FOU_CODE"));
                fou.setContact(rs.getString("FOU_CONTACT"));

                CategorieFournisseur catFou = new CategorieFournisseur(rs.getInt("CFO_NUM"), rs.getString("CFO_LIB"));
                fou.setCategorieFournisseur(catFou);

                fou.setIdSociete(rs.getString("PER_IDSOCIETE"));

                fou.setNom(rs.getString("PER_NOM"));
                // The number comes from the argument, because this query does not select PER_NUM.
                fou.setNum(num);
                fou.setPrenom(rs.getString("PER_PRENOM"));
                fou.setProfession(rs.getString("PER_PROFESSION"));
                fou.setSiretTVA(rs.getString("PER_SIRETTVA"));
                fou.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
                fou.setAdresse1(rs.getString("PER_ADRESSE1"));
                fou.setAdresse2(rs.getString("PER_ADRESSE2"));
                fou.setAdresse3(rs.getString("PER_ADRESSE3"));
                fou.setCP(rs.getString("PER_CP"));
                fou.setVille(rs.getString("PER_VILLE"));
                fou.setPays(rs.getString("PER_PAYS"));
                fou.setTel1(rs.getString("PER_TEL1"));
                fou.setTel2(rs.getString("PER_TEL2"));
                fou.setTel3(rs.getString("PER_TEL3"));
                fou.setTel4(rs.getString("PER_TEL4"));
                fou.setLabelTel1(rs.getString("PER_LABELTEL1"));
                fou.setLabelTel2(rs.getString("PER_LABELTEL2"));
                fou.setLabelTel3(rs.getString("PER_LABELTEL3"));
                fou.setLabelTel4(rs.getString("PER_LABELTEL4"));
                fou.setEmail1(rs.getString("PER_EMAIL1"));
                fou.setEmail2(rs.getString("PER_EMAIL2"));
                fou.setEmail3(rs.getString("PER_EMAIL3"));
                fou.setEmail4(rs.getString("PER_EMAIL4"));
                fou.setRemarque(rs.getString("PER_REMARQUE"));
                fou.setDossier(rs.getString("PER_DOSSIER"));
                // A null birth date is passed as null, which setDateNaissance turns into UtilForm.DATEMIN.
                fou.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());
                fou.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));

                Qualite qua = new Qualite(rs.getInt("QUA_NUM"), rs.getString("QUA_LIB"), rs.getString("QUA_LIBLONG"));
                fou.setQualite(qua);
                TypePaiement tpp = new TypePaiement(rs.getInt("TPP_NUM"), rs.getString("TPP_LIB"), rs.getInt("TPP_POS"), rs.getString("TPP_TYPE"));
                fou.setTypePaiement(tpp);
                // A separate query through CompteBancaireDAO, keyed by the person number, runs
                // while this method's result set is still open.
                CompteBancaire com = DAOFactory.getCompteBancaireDAO().find(num);
                fou.setCompteBancaire(com);
                // Taken from the session rather than the row, which matches the agency the query
                // filtered on.
                fou.setAgence(SocieteController.getMyAgence());
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return fou;
    }

    /**
     * Writes code, contact and category to the supplier row for obj.getNum(), then the person
     * fields through PersonneDAO.update. obj must carry the number set by create or find. A number
     * with no supplier row updates nothing and raises no error.
     */
    @Override
    public Fournisseur update(Fournisseur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_FOURNISSEUR_FOU SET "
                    + " FOU_CODE = ?, FOU_CONTACT = ?, CFO_NUM = ? "
                    + " WHERE PER_NUM = ? ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            pstmt.setString(1, obj.getCode());
            pstmt.setString(2, obj.getContact());
            pstmt.setInt(3, obj.getCategorieFournisseur().getNum());
            pstmt.setInt(4, obj.getNum());

            pstmt.executeUpdate();
            // closeConnection runs here, before PersonneDAO.update, and runs again on the same
            // ConnexionH2 in the finally block.
            connexionH2.closeConnection();

            // When the supplier update throws, this step is skipped and the person part stays
            // unchanged.
            DAOFactory.getPersonneDAO().update(obj);

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Delegates to PersonneDAO.delete only and runs no SQL on T_FOURNISSEUR_FOU; supprimer removes
     * the supplier row as well.
     */
    @Override
    public void delete(Fournisseur obj) {
        DAOFactory.getPersonneDAO().delete(obj);
    }

    /**
     * Deletes the supplier row, then the person through PersonneDAO.delete. Because of this order,
     * a failing supplier delete leaves the person untouched. The number is an int concatenated
     * into the SQL text.
     */
    public void supprimer(Fournisseur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY
            ).executeUpdate(
                    " DELETE FROM T_FOURNISSEUR_FOU "
                    + " WHERE PER_NUM = " + obj.getNum());

            connexionH2.closeConnection();

            DAOFactory.getPersonneDAO().delete(obj);

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Builds the lightweight display list from the V_LISTEFOURNISSEUR view, with no WHERE or ORDER
     * BY added in this query.
     */
    @Override
    public List<MyIdentifiant> getListe() {

        List<MyIdentifiant> listDATA = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY).executeQuery(
                            " SELECT * FROM V_LISTEFOURNISSEUR ");
            while (result.next()) {
                int num = result.getInt("PER_NUM");
                String idsociete = result.getString("PER_IDSOCIETE");
                String code = result.getString("FOU_CODE");
                String nom = result.getString("PER_NOM");
                String contact = result.getString("FOU_CONTACT");

                MyIdentifiant identifiant = new MyIdentifiant();
                identifiant.setPerNum(num);
                identifiant.setIdSociete(idsociete);
                identifiant.setCode(code);
                // Example: code "F01" and name "Dupont" give "N°: F01 - Dupont", and a contact
                // "Marc" makes it "N°: F01 - Dupont - Marc".
                String affichage = "N°: " + code + " - " + nom;

                // A null contact and an empty contact both leave the label without the contact
                // part.
                if (contact != null) {
                    if (!contact.isEmpty()) {
                        affichage = affichage + " - " + contact;
                    }
                }
                identifiant.setAffichage(affichage);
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
     * Uses the same mapping as find for every active supplier of the current agency, sorted by
     * FOU_CODE. It returns an empty list when none match, and on error the suppliers read so far.
     */
    @Override
    public List<Fournisseur> getListeObj() {

        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Fournisseur> liste = new ArrayList<>();

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER.PER_NUM, PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, "
                    + "PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, "
                    + "PER_NOMNAISSANCE, PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_LABELTEL1, PER_LABELTEL2, "
                    + "PER_LABELTEL3, PER_LABELTEL4, "
                    + " PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, PER_DATENAISSANCE, "
                    + " PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, TPP_LIB, "
                    + " TPP_POS, TPP_TYPE, FOU_CODE, FOU_CONTACT, CFO.CFO_NUM AS CFO_NUM, CFO_LIB "
                    + " FROM T_PERSONNE_PER PER "
                    + " JOIN T_FOURNISSEUR_FOU FOU ON PER.PER_NUM = FOU.PER_NUM "
                    + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
                    + " JOIN T_CATEGORIEFOURNISSEUR_CFO CFO ON CFO.CFO_NUM = FOU.CFO_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND AGE_NUM = ? "
                    + " ORDER BY FOU_CODE ");

            pstmt.setInt(1, SocieteController.getMyAgence().getNum());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                Fournisseur fou = new Fournisseur();
                fou.setCode(rs.getString("FOU_CODE"));
                fou.setContact(rs.getString("FOU_CONTACT"));

                CategorieFournisseur catFou = new CategorieFournisseur(rs.getInt("CFO_NUM"), rs.getString("CFO_LIB"));
                fou.setCategorieFournisseur(catFou);

                fou.setIdSociete(rs.getString("PER_IDSOCIETE"));

                fou.setNum(rs.getInt("PER_NUM"));
                fou.setNom(rs.getString("PER_NOM"));
                fou.setPrenom(rs.getString("PER_PRENOM"));
                fou.setProfession(rs.getString("PER_PROFESSION"));
                fou.setSiretTVA(rs.getString("PER_SIRETTVA"));
                fou.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
                fou.setAdresse1(rs.getString("PER_ADRESSE1"));
                fou.setAdresse2(rs.getString("PER_ADRESSE2"));
                fou.setAdresse3(rs.getString("PER_ADRESSE3"));
                fou.setCP(rs.getString("PER_CP"));
                fou.setVille(rs.getString("PER_VILLE"));
                fou.setPays(rs.getString("PER_PAYS"));
                fou.setTel1(rs.getString("PER_TEL1"));
                fou.setTel2(rs.getString("PER_TEL2"));
                fou.setTel3(rs.getString("PER_TEL3"));
                fou.setTel4(rs.getString("PER_TEL4"));
                fou.setLabelTel1(rs.getString("PER_LABELTEL1"));
                fou.setLabelTel2(rs.getString("PER_LABELTEL2"));
                fou.setLabelTel3(rs.getString("PER_LABELTEL3"));
                fou.setLabelTel4(rs.getString("PER_LABELTEL4"));
                fou.setEmail1(rs.getString("PER_EMAIL1"));
                fou.setEmail2(rs.getString("PER_EMAIL2"));
                fou.setEmail3(rs.getString("PER_EMAIL3"));
                fou.setEmail4(rs.getString("PER_EMAIL4"));
                fou.setRemarque(rs.getString("PER_REMARQUE"));
                fou.setDossier(rs.getString("PER_DOSSIER"));
                fou.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());
                fou.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));

                Qualite qua = new Qualite(rs.getInt("QUA_NUM"), rs.getString("QUA_LIB"), rs.getString("QUA_LIBLONG"));
                fou.setQualite(qua);
                TypePaiement tpp = new TypePaiement(rs.getInt("TPP_NUM"), rs.getString("TPP_LIB"), rs.getInt("TPP_POS"), rs.getString("TPP_TYPE"));
                fou.setTypePaiement(tpp);
                // Runs one extra CompteBancaireDAO query per supplier, so the number of queries
                // grows with the number of rows.
                CompteBancaire com = DAOFactory.getCompteBancaireDAO().find(rs.getInt("PER_NUM"));
                fou.setCompteBancaire(com);
                fou.setAgence(SocieteController.getMyAgence());
                liste.add(fou);
            }
            connexionH2.closeConnection();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Lists inactive suppliers (PER_ACTIF = FALSE) of every agency, since no AGE_NUM condition is
     * applied, sorted by code. Only number, code, name, first name, addresses, postcode, city and
     * dossier are filled. Category, quality, payment type, bank account and agency keep the values
     * of a new Fournisseur.
     */
    public List<Fournisseur> getListeObjArchives() {

        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Fournisseur> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER.PER_NUM, FOU_CODE, PER_NOM, PER_PRENOM, PER_ADRESSE1, PER_ADRESSE2, "
                    + " PER_ADRESSE3, PER_CP, PER_VILLE, PER.PER_DOSSIER "
                    + " FROM T_PERSONNE_PER PER "
                    + " JOIN T_FOURNISSEUR_FOU FOU ON PER.PER_NUM = FOU.PER_NUM "
                    + " WHERE PER.PER_ACTIF = FALSE "
                    + " ORDER BY FOU_CODE ");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                Fournisseur fou = new Fournisseur();
                fou.setNum(rs.getInt("PER_NUM"));
                fou.setCode(rs.getString("FOU_CODE"));
                fou.setNom(rs.getString("PER_NOM"));
                fou.setPrenom(rs.getString("PER_PRENOM"));
                fou.setAdresse1(rs.getString("PER_ADRESSE1"));
                fou.setAdresse2(rs.getString("PER_ADRESSE2"));
                fou.setAdresse3(rs.getString("PER_ADRESSE3"));
                fou.setCP(rs.getString("PER_CP"));
                fou.setVille(rs.getString("PER_VILLE"));
                fou.setDossier(rs.getString("PER_DOSSIER"));
                liste.add(fou);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Recomputes PER_DOSSIER for every active supplier of any agency. Each row is copied into a
     * throwaway Personne, majDossier derives the dossier from the empty first argument and the
     * supplier code, and the result is written back by PER_NUM. An exception ends the loop at the
     * failing row.
     */
    public void updateDossier() {

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER_NOM, PER.PER_NUM, FOU_CODE "
                    + " FROM T_PERSONNE_PER PER "
                    + " INNER JOIN T_FOURNISSEUR_FOU FOU ON PER.PER_NUM = FOU.PER_NUM "
                    + " WHERE PER_ACTIF = TRUE ");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                Personne obj = new Personne();
                obj.setNum(rs.getInt("PER_NUM"));
                obj.setNom(rs.getString("PER_NOM"));
                obj.majDossier("", rs.getString("FOU_CODE"));
                // A new statement is prepared for each row and run on the same connection while
                // the SELECT result set is still being read.
                PreparedStatement pstmt2 = connect.prepareStatement(
                        "UPDATE T_PERSONNE_PER "
                        + " SET PER_DOSSIER = ? "
                        + " WHERE PER_NUM = ? ");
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
     * Lookup by code always throws UnsupportedOperationException, which is not caught here.
     */
    @Override
    public Fournisseur find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Like find(String), this always throws UnsupportedOperationException, so callers must not use
     * the filtered variants for suppliers.
     */
    @Override
    public List<Fournisseur> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
         throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
