/*
 * Stores promoteurs in the H2 "metier" database as a row in T_PERSONNE_PER plus a row in
 * T_PROMOTEUR_PRM that holds the same PER_NUM. create hands the person part to the personne DAO,
 * then adds the link row and appends the number to the folder name; update and delete hand the
 * work entirely to the personne DAO. find(int) and getListeObj read with the same join, and
 * updateDossier rewrites every folder from getListeObj's result. Each method that opens a
 * ConnexionH2 closes it in finally, and errors go to ExceptionManager without being rethrown, so
 * callers get back whatever value was built so far.
 */
package fr.evlanex.gestion.promoteur;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.Qualite;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PromoteurDAO implements DAO<Promoteur> {

    /**
     * Crée le promoteur en BDD
     * @param obj Promoteur
     * @return Promoteur
     */
    @Override
    public Promoteur create(Promoteur obj) {
        // Each call opens its own connection; the finally block closes it whether or not a step
        // below fails.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // ajout des informations de la personne dans la table T_PERSONNE_PER
            obj.setNum(DAOFactory.getPersonneDAO().create(obj).getNum());
            //ajout de la ref de la personne vers le promoteur dans la table T_PROMOTEUR_PRM
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_PROMOTEUR_PRM (PER_NUM) VALUES (?)");
            // obj.getNum() is the PER_NUM just returned by the personne DAO's create, so the
            // person row must be inserted first or this link row has no key to point to.
            pstmt.setInt(1, obj.getNum());
            // Inserts exactly one link row, keyed only by PER_NUM.
            pstmt.executeUpdate();
            // The folder gets "_" and the new number after the name prefix, so two promoteurs
            // sharing that prefix keep separate folders.
            obj.setDossier(obj.getDossier() + "_" + obj.getNum());
            // The same variable is reused for a second statement. getDossier now holds the prefix
            // built by PromoteurController plus the suffix, so "/Dupont J" with number 42 is
            // stored as "/Dupont J_42". With no prefix set, Java string concatenation gives
            // "null_42".
            pstmt = connect.prepareStatement("UPDATE T_PERSONNE_PER SET PER_DOSSIER=? WHERE PER_NUM=?");
            pstmt.setString(1, obj.getDossier());
            pstmt.setInt(2, obj.getNum());
            pstmt.executeUpdate();

        } catch (Exception e) {
            // The exception is only displayed, so execution falls through to the return even if
            // the link row or folder update was not written.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // Returns the same instance that was passed in, now carrying its number and folder; the
        // controller assigns it back to its own field.
        return obj;
    }
    
    /**
     * (@inheritDoc) 
     */
    @Override
    public Promoteur find(String code) {
        return null;
    }

    /**
     * Retourne le promoteur en fonction de son code (PER_NUM)
     * @param num int
     * @return Promoteur
     */
    @Override
    public Promoteur find(int num) {
        // Stays null when no active promoteur has this number, so callers must handle a null
        // result.
        Promoteur promoteur = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The inner joins drop any person lacking a Qualite row, a TypePaiement row or a
            // T_PROMOTEUR_PRM link, and PER_ACTIF=true leaves out inactive persons. Together these
            // decide which numbers can be found.
            PreparedStatement pstmt = connect.prepareStatement("SELECT PER.PER_NUM, PER_IdSociete, PER_Nom, PER_Prenom, PER_Profession, PER_SiretTVA, PER_LieuNaissance," +
                    "PER_Adresse1, PER_Adresse2, PER_Adresse3, PER_CP, PER_Ville, PER_Pays, PER_Tel1, PER_Tel2, PER_Tel3, PER_Tel4, PER_Email1, PER_Email2," +
                    " PER_Email3, PER_Email4, PER_Remarque, PER_Dossier, PER_DateNaissance,Per_NomNaissance," +
                    "PER.QUA_Num AS QUA_Num, QUA.QUA_Lib, QUA.QUA_LibLong," +
                    " PER.TPP_Num AS TPP_Num, TPP_Lib, TPP_Pos, TPP_Type " +
                    " FROM T_Personne_PER PER " +
                    " INNER JOIN T_Qualite_QUA QUA ON QUA.QUA_Num = PER.QUA_Num " +
                    " INNER JOIN T_TypePaiement_TPP TPP ON TPP.TPP_Num = PER.TPP_Num" +
                    " INNER JOIN T_PROMOTEUR_PRM PRM ON PRM.PER_NUM=PER.PER_NUM" +
                    " WHERE PER_ACTIF=true AND PER.PER_NUM=?");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            // Only the first row is mapped; any further rows for the same number are ignored.
            if (rs.next()) {
                promoteur = new Promoteur();
                promoteur.setNum(rs.getInt("PER_NUM"));
                promoteur.setNom(rs.getString("PER_NOM"));
                promoteur.setPrenom(rs.getString("PER_PRENOM"));
                promoteur.setProfession(rs.getString("PER_PROFESSION"));
                promoteur.setTel1(rs.getString("PER_TEL1"));
                promoteur.setTel2(rs.getString("PER_TEL2"));
                promoteur.setTel3(rs.getString("PER_TEL3"));
                promoteur.setTel4(rs.getString("PER_TEL4"));
                promoteur.setSiretTVA(rs.getString("PER_SIRETTVA"));
                // getDate returns null for SQL NULL, so it is checked before toLocalDate, which
                // would otherwise throw NullPointerException.
                promoteur.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());
                promoteur.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
                promoteur.setAdresse1(rs.getString("PER_ADRESSE1"));
                promoteur.setAdresse2(rs.getString("PER_ADRESSE2"));
                promoteur.setAdresse3(rs.getString("PER_ADRESSE3"));
                promoteur.setCP(rs.getString("PER_CP"));
                promoteur.setVille(rs.getString("PER_VILLE"));
                promoteur.setPays(rs.getString("PER_PAYS"));
                promoteur.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));
                promoteur.setEmail1(rs.getString("PER_EMAIL1"));
                promoteur.setEmail2(rs.getString("PER_EMAIL2"));
                promoteur.setEmail3(rs.getString("PER_EMAIL3"));
                promoteur.setEmail4(rs.getString("PER_EMAIL4"));
                promoteur.setRemarque(rs.getString("PER_REMARQUE"));
                // The folder is read back as stored, including its "_" and number suffix.
                promoteur.setDossier(rs.getString("PER_DOSSIER"));
                // Only number, short label and long label of the Qualite are filled from the
                // joined columns.
                Qualite qua = new Qualite();
                qua.setNum(rs.getInt("QUA_NUM"));
                qua.setLib(rs.getString("QUA_LIB"));
                qua.setLibLong(rs.getString("QUA_LIBLONG"));
                promoteur.setQualite(qua);
            }
        } catch (Exception e) {
            // On a database error the promoteur may be null or only partly filled when returned.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return promoteur;
    }

    /**
     * Met à jour le promoteur en BDD
     * @param obj Promoteur
     * @return Promoteur
     */
    @Override
    public Promoteur update(Promoteur obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            connexionH2.getConnection("metier");
            // mise à jour des informations de la personne dans la table T_PERSONNE_PER
            obj=(Promoteur) DAOFactory.getPersonneDAO().update(obj);

        } catch (Exception e) {
            // Errors from the personne DAO are shown and the object passed in is returned
            // unchanged.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Recomputes PER_DOSSIER for every active promoteur with the rule used in
     * PromoteurController.updateOrCreate and create; keep them in step.
     */
    public void updateDossier() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Prepared once before the loop and re-executed for each promoteur with new
            // parameters.
            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_PERSONNE_PER SET PER_DOSSIER=? WHERE PER_NUM=?");
            // getListeObj opens and closes its own connection and returns only active promoteurs,
            // so inactive ones keep their previous folder.
            for(Promoteur promoteur:this.getListeObj())
            {
                 //Attribution repertoire aux promoteurs
                String dir = File.separator + promoteur.getNom() + " " + promoteur.getPrenom();
                // Names of 10 characters or fewer are kept whole; longer ones keep their first 9,
                // so "/Dupont Jean" becomes "/Dupont J", then "_" and the number follow, as in create.
                if (dir.length() > 10) {
                    dir = dir.substring(0, 9);
                }
                // The suffix matches create, so the result is the same as at creation; a short
                // name like "/Li Bo" (6 characters) with number 7 gives "/Li Bo_7".
                promoteur.setDossier(dir + "_" + promoteur.getNum());
                pstmt.setString(1,promoteur.getDossier());
                pstmt.setInt(2,promoteur.getNum());
                // One UPDATE per promoteur. An exception ends the loop at that promoteur and is
                // handled by the catch below.
                pstmt.executeUpdate();
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Supprime le promoteur en BDD
     * @param obj Promoteur
     */
    @Override
    public void delete(Promoteur obj) {
        try {
            // suppression du promoteur via la DAO des personnes
            DAOFactory.getPersonneDAO().delete(obj);
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * (@inheritDoc) 
     */
    @Override
    public List<MyIdentifiant> getListe() {
        return null;
    }

    /**
     * (@inheritDoc) 
     */    
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }

    /**
     * Retourne la liste des promoteurs en BDD
     * @return List(Promoteur)
     */
    @Override
    public List<Promoteur> getListeObj() {
        // The list starts empty, so no rows or an early error both yield an empty list rather than
        // null.
        List<Promoteur> liste = new ArrayList<Promoteur>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Same query as find(int) without the number filter. With no ORDER BY, the combo box
            // shows rows in whatever order the database returns them.
            PreparedStatement pstmt = connect.prepareStatement("SELECT PER.PER_NUM, PER_IdSociete, PER_Nom, PER_Prenom, PER_Profession, PER_SiretTVA, PER_LieuNaissance," +
                                                                    "PER_Adresse1, PER_Adresse2, PER_Adresse3, PER_CP, PER_Ville, PER_Pays, PER_Tel1, PER_Tel2, PER_Tel3, PER_Tel4, PER_Email1, PER_Email2," +
                                                                    " PER_Email3, PER_Email4, PER_Remarque, PER_Dossier, PER_DateNaissance,Per_NomNaissance," +
                                                                    "PER.QUA_Num AS QUA_Num, QUA.QUA_Lib, QUA.QUA_LibLong," +
                                                                    " PER.TPP_Num AS TPP_Num, TPP_Lib, TPP_Pos, TPP_Type " +
                                                                    " FROM T_Personne_PER PER " +
                                                                    " INNER JOIN T_Qualite_QUA QUA ON QUA.QUA_Num = PER.QUA_Num " +
                                                                    " INNER JOIN T_TypePaiement_TPP TPP ON TPP.TPP_Num = PER.TPP_Num" +
                                                                    " INNER JOIN T_PROMOTEUR_PRM PRM ON PRM.PER_NUM=PER.PER_NUM" +
                                                                    " WHERE PER_ACTIF=true");
            ResultSet rs = pstmt.executeQuery();
            // Each row is mapped field by field exactly as in find(int); keep the two mappings in
            // step when columns change.
            while (rs.next()) {
                Promoteur promoteur = new Promoteur();
                promoteur.setNum(rs.getInt("PER_NUM"));
                promoteur.setNom(rs.getString("PER_NOM"));
                promoteur.setPrenom(rs.getString("PER_PRENOM"));
                promoteur.setProfession(rs.getString("PER_PROFESSION"));
                promoteur.setTel1(rs.getString("PER_TEL1"));
                promoteur.setTel2(rs.getString("PER_TEL2"));
                promoteur.setTel3(rs.getString("PER_TEL3"));
                promoteur.setTel4(rs.getString("PER_TEL4"));
                promoteur.setSiretTVA(rs.getString("PER_SIRETTVA"));
                promoteur.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());
                promoteur.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
                promoteur.setAdresse1(rs.getString("PER_ADRESSE1"));
                promoteur.setAdresse2(rs.getString("PER_ADRESSE2"));
                promoteur.setAdresse3(rs.getString("PER_ADRESSE3"));
                promoteur.setCP(rs.getString("PER_CP"));
                promoteur.setVille(rs.getString("PER_VILLE"));
                promoteur.setPays(rs.getString("PER_PAYS"));
                promoteur.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));
                promoteur.setEmail1(rs.getString("PER_EMAIL1"));
                promoteur.setEmail2(rs.getString("PER_EMAIL2"));
                promoteur.setEmail3(rs.getString("PER_EMAIL3"));
                promoteur.setEmail4(rs.getString("PER_EMAIL4"));
                promoteur.setRemarque(rs.getString("PER_REMARQUE"));
                promoteur.setDossier(rs.getString("PER_DOSSIER"));
                Qualite qua = new Qualite();
                qua.setNum(rs.getInt("QUA_NUM"));
                qua.setLib(rs.getString("QUA_LIB"));
                qua.setLibLong(rs.getString("QUA_LIBLONG"));
                promoteur.setQualite(qua);
                liste.add(promoteur);
            }
        } catch (Exception e) {
            // A failure mid-loop returns the promoteurs already added.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    @Override
    public List<Promoteur> getListeObjBy(int num) {
        return null;
    }

}
